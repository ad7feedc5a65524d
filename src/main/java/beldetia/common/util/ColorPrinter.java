package beldetia.common.util;

import java.awt.Color;

/**
 * Writes colours in the form that {@link ColorParser} reads: "#rrggbb", or "#aarrggbb" when the
 * colour is not opaque.
 */
public final class ColorPrinter {

    private ColorPrinter() {
    }

    /**
     * @return the colour string, or null for a null colour
     */
    public static String toString(Color c) {
        if (c == null) {
            return null;
        }
        if (c.getAlpha() == 255) {
            return String.format("#%06x", c.getRGB() & 0xffffff);
        }
        return String.format("#%08x", c.getRGB());
    }
}
