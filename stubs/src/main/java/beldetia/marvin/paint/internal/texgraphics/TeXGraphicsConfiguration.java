/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): what a label
 * text is laid out with.
 */
package beldetia.marvin.paint.internal.texgraphics;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;

import java.awt.Graphics2D;

/**
 * The graphics (may be null), the TeX-like label text, the fonts and the alignment of a label.
 */
public class TeXGraphicsConfiguration {

    private final Graphics2D graphics;
    private final String text;
    private final FontSettings fontSettings;
    private final LabelPosition position;

    public TeXGraphicsConfiguration(Graphics2D graphics, String text, FontSettings fontSettings, LabelPosition position) {
        this.graphics = graphics;
        this.text = text;
        this.fontSettings = fontSettings;
        this.position = position;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public String getText() {
        return text;
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public LabelPosition getPosition() {
        return position;
    }
}
