/*
 * Draws ShadowPainter edges and corners into a 60x60 ARGB bitmap and reads alpha back at chosen
 * pixels. This checks where each gradient starts, how it fades, and how the passed rect is moved.
 * assertNear allows 4 levels of alpha for gradient and antialiasing rounding.
 */
package ui.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowPainterTest {

    /**
     * Pixels are actually rasterised only because the class runs in native graphics mode; each
     * test starts with a new bitmap that is fully transparent.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    private int alpha(int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 4);
    }

    // Job 18: an edge shadow fades from nothing at its top to the start colour at its bottom.
    @Test
    public void edgeFadesOverTheRectMovedUpByTheShadow() {
        ShadowPainter painter = new ShadowPainter(Color.RED);
        // The start colour is the main one at alpha 68 (0.266 of 256).
        assertEquals(0x44FF0000, painter.getFillPaint().getColor());
        RectF rect = new RectF(0, 10, 20, 30);
        painter.drawEdge(canvas, new Matrix(), rect, 4);
        // The edge pushes the rect's top up by the shadow size: 10−4=6.
        assertEquals(new RectF(0, 6, 20, 30), rect);

        assertEquals(0, alpha(10, 5));
        assertNear(0, alpha(10, 6));
        // 18 is the middle of 6..30, yet the fade has reached only 20 of 68 there, so the ramp is
        // not linear.
        assertNear(20, alpha(10, 18));
        assertNear(68, alpha(10, 29));
        // x=25 is outside the rect's 0..20, so nothing is drawn there.
        assertEquals(0, alpha(25, 18));
        // OR-ing in full alpha compares only the colour channels.
        assertEquals(Color.RED, bitmap.getPixel(10, 29) | 0xFF000000);

        // New colours reach the gradients; the fill paint keeps the first one.
        painter.updateColors(Color.BLUE);
        painter.drawEdge(canvas, new Matrix(), new RectF(30, 10, 50, 30), 4);
        assertEquals(Color.BLUE, bitmap.getPixel(40, 29) | 0xFF000000);
        assertEquals(0x44FF0000, painter.getFillPaint().getColor());
    }

    @Test
    public void cornerPaintsARingOutsideItsWedgeThroughTheMatrix() {
        ShadowPainter painter = new ShadowPainter();
        Matrix matrix = new Matrix();
        matrix.setTranslate(10, 10);
        RectF rect = new RectF(0, 0, 40, 40);
        // The top-left quarter around 30,30 on the bitmap: the wedge of radius 20 stays clear, the
        // ring out to 24 fades from alpha 68 through 20 (at 22) to nothing. Pixels sample at
        // their centres: 14,14 is 21.9 out, 13,13 is 23.3.
        painter.drawCorner(canvas, matrix, rect, 4, 180, 90);
        // An outward corner grows the rect by the shadow size on every side.
        assertEquals(new RectF(-4, -4, 44, 44), rect);

        assertEquals(0, alpha(16, 16));
        assertNear(22, alpha(14, 14));
        assertNear(7, alpha(13, 13));
        assertEquals(0, alpha(12, 12));
        // Both points lie right of x=30, outside the quarter that a 90° sweep from 180 covers.
        assertEquals(0, alpha(45, 14));
        assertEquals(0, alpha(45, 45));
    }

    @Test
    public void anInverseCornerFillsItsWedgeAndKeepsTheRect() {
        ShadowPainter painter = new ShadowPainter();
        RectF rect = new RectF(10, 10, 50, 50);
        // A negative sweep from 270 draws the inverse corner over the same top-left quarter around
        // 30,30 with radius 20.
        painter.drawCorner(canvas, new Matrix(), rect, 4, 270, -90);
        assertEquals(new RectF(10, 10, 50, 50), rect);

        // Clear to 0.8 of the radius (16), alpha 20 at 18, the start colour at the rim (20):
        // 17,17 is 17.7 out, 16,16 is 19.1.
        assertEquals(0, alpha(20, 20));
        assertNear(17, alpha(17, 17));
        assertNear(46, alpha(16, 16));
        // x=43 is outside the quarter, so it stays clear.
        assertEquals(0, alpha(43, 16));
    }
}
