/*
 * Draws shadow pieces. drawEdge fills a rectangle with a vertical linear fade, and drawCorner
 * fills a circular wedge with a radial fade, each under the given matrix between save and restore.
 * updateColors derives the three fade colors from one main color. Both draw methods modify the
 * RectF passed in. The gradient arrays are static and shared by all instances.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import support.graphics.color.AlphaColors;

/**
 *  用于绘制阴影的Painter
 *
 */
public class ShadowPainter {

    private static final int[] EDGE_COLORS = new int[3];
    private static final float[] EDGE_STOPS = new float[] { 0f, 0.5f, 1f };

    private static final int[] CORNER_COLORS = new int[4];
    private static final float[] CORNER_STOPS = new float[] { 0f, 0f, 0.5f, 1f };

    private final Paint fillPaint, edgePaint, cornerPaint;
    private final Path cornerPath = new Path();

    private int startColor;
    private int midColor;
    private int endColor;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int mainColor) {
        updateColors(mainColor);

        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        // Colored once here from startColor; updateColors changes the three color fields but never
        // this paint.
        fillPaint.setColor(startColor);

        edgePaint = new Paint(cornerPaint);
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int shadowSize) {
        // Net effect of these two lines: the top moves up by shadowSize and the bottom stays put,
        // e.g. top 100, bottom 110 and size 8 give top 92, bottom 110.
        rect.bottom += shadowSize;
        rect.offset(0, -shadowSize);

        EDGE_COLORS[0] =  endColor;
        EDGE_COLORS[1] = midColor;
        EDGE_COLORS[2] = startColor;

        final Shader edgeShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, EDGE_COLORS, EDGE_STOPS, Shader.TileMode.CLAMP);
        edgePaint.setShader(edgeShader);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, edgePaint);
        canvas.restore();
    }

    public void drawCorner(final Canvas canvas, final Matrix matrix, final RectF rect, final int shadowSize, final float startAngle,
                    final float sweepAngle) {
        // A negative sweep selects the inverse case: the rect is not grown, colors run from
        // endColor inside to startColor outside, and no clip is applied.
        final boolean inverse = sweepAngle < 0;
        final Path arcPath;
        if (inverse) {
            CORNER_COLORS[0] = 0;
            CORNER_COLORS[1] = endColor;
            CORNER_COLORS[2] = midColor;
            CORNER_COLORS[3] = startColor;
            arcPath = cornerPath;
        } else {
            arcPath = cornerPath;
            arcPath.rewind();
            arcPath.moveTo(rect.centerX(), rect.centerY());
            arcPath.arcTo(rect, startAngle, sweepAngle);
            arcPath.close();

            rect.inset(-shadowSize, -shadowSize);

            CORNER_COLORS[0] = 0;
            CORNER_COLORS[1] = startColor;
            CORNER_COLORS[2] = midColor;
            CORNER_COLORS[3] = endColor;
        }

        // Fraction of the radius where the shadow ring begins, e.g. an original width of 20 and
        // shadowSize 10 give a width of 40 after the inset, so stop = 1 - 10/20 = 0.5 and the
        // stops become {0, 0.5, 0.75, 1}.
        final float stop = 1f - shadowSize / (rect.width() / 2f);

        CORNER_STOPS[1] = stop;
        CORNER_STOPS[2] = (1f - stop) / 2f + stop;

        final Shader cornerShader = new RadialGradient(rect.centerX(), rect.centerY(), rect.width() / 2f, CORNER_COLORS, CORNER_STOPS,
                Shader.TileMode.CLAMP);
        cornerPaint.setShader(cornerShader);

        canvas.save();
        canvas.concat(matrix);

        if (!inverse) {
            // Cutting out the wedge built at the original radius leaves only the ring out to the
            // enlarged radius for drawArc.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
        }

        canvas.drawArc(rect, startAngle, sweepAngle, true, cornerPaint);
        canvas.restore();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void updateColors(int mainColor) {
        // The alpha arguments work out to (int)(0.266*256) = 68 and (int)(0.08*256) = 20, with 0
        // for endColor.
        this.startColor = AlphaColors.withAlpha(mainColor, (int) (0.266 * 256));
        this.midColor = AlphaColors.withAlpha(mainColor, (int) (0.08 * 256));
        this.endColor = AlphaColors.withAlpha(mainColor, 0);
    }

}
