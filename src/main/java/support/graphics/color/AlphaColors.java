/*
 * Sets a colour's alpha by masking off its top byte and or-ing in the alpha shifted left 24 bits.
 */
package support.graphics.color;

/**
 * Colour helpers for the alpha channel.
 */
public final class AlphaColors {

    private AlphaColors() {
    }

    /**
     * Returns color with its alpha replaced by alpha (0 to 255).
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
