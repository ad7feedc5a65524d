/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the fonts of
 * atom labels.
 */
package beldetia.marvin.paint.internal.fontsettings;

import java.awt.Font;

/**
 * The label font and the smaller font of indices and charges.
 */
public class FontSettings {

    private final Font font;
    private final Font smallFont;

    FontSettings(Font font, Font smallFont) {
        this.font = font;
        this.smallFont = smallFont;
    }

    /**
     * @return the label font
     */
    public Font getFont() {
        return font;
    }

    /**
     * @return the font of indices and charges
     */
    public Font getSmallFont() {
        return smallFont;
    }
}
