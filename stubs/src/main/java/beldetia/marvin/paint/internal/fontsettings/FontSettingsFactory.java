/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): builds font
 * settings from fonts.
 */
package beldetia.marvin.paint.internal.fontsettings;

import java.awt.Font;

/**
 * Creates {@link FontSettings}.
 */
public final class FontSettingsFactory {

    /** Size of the index font relative to the label font. */
    private static final float SMALL_FONT_RATIO = 0.7f;

    private FontSettingsFactory() {
    }

    /**
     * @param font the label font
     * @param smallFont the font of indices and charges, or null to derive it from the label font
     * @return the font settings
     */
    public static FontSettings buildFromGraphicalFonts(Font font, Font smallFont) {
        Font small = smallFont != null ? smallFont : font.deriveFont(font.getSize2D() * SMALL_FONT_RATIO);
        return new FontSettings(font, small);
    }
}
