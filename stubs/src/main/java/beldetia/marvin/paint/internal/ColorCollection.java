/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the colours a
 * painter uses, and element colours (the usual CPK colours).
 */
package beldetia.marvin.paint.internal;

import java.awt.Color;

/**
 * Foreground, background and highlight colours of a painter.
 */
public class ColorCollection {

    private static final Color DEFAULT_ELEMENT_COLOR = new Color(255, 20, 147);
    private static final Color[] CPK = new Color[119];

    static {
        CPK[1] = Color.WHITE;
        CPK[2] = new Color(217, 255, 255);
        CPK[3] = new Color(204, 128, 255);
        CPK[5] = new Color(255, 181, 181);
        CPK[6] = new Color(144, 144, 144);
        CPK[7] = new Color(48, 80, 248);
        CPK[8] = new Color(255, 13, 13);
        CPK[9] = new Color(144, 224, 80);
        CPK[11] = new Color(171, 92, 242);
        CPK[12] = new Color(138, 255, 0);
        CPK[13] = new Color(191, 166, 166);
        CPK[14] = new Color(240, 200, 160);
        CPK[15] = new Color(255, 128, 0);
        CPK[16] = new Color(255, 255, 48);
        CPK[17] = new Color(31, 240, 31);
        CPK[19] = new Color(143, 64, 212);
        CPK[20] = new Color(61, 255, 0);
        CPK[26] = new Color(224, 102, 51);
        CPK[29] = new Color(200, 128, 51);
        CPK[30] = new Color(125, 128, 176);
        CPK[35] = new Color(166, 41, 41);
        CPK[53] = new Color(148, 0, 148);
    }

    private Color foreground;
    private Color background = Color.WHITE;
    private Color atomHighlightColor = new Color(0, 153, 255);

    /**
     * @param foreground the colour of bonds and labels
     */
    public ColorCollection(Color foreground) {
        this.foreground = foreground;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Color getAtomHighlightColor() {
        return atomHighlightColor;
    }

    /**
     * @param atno atomic number
     * @param darkBackground true for a dark background; on a light one, white (hydrogen) is
     *        replaced by grey so that it stays visible
     * @return the CPK colour of the element
     */
    public static Color getColor(int atno, boolean darkBackground) {
        Color c = atno > 0 && atno < CPK.length && CPK[atno] != null ? CPK[atno] : DEFAULT_ELEMENT_COLOR;
        if (!darkBackground && isLight(c) && c.getRed() + c.getGreen() + c.getBlue() > 700) {
            return Color.GRAY;
        }
        return c;
    }

    /**
     * @return true if the colour is light (perceived brightness over one half)
     */
    public static boolean isLight(Color c) {
        double brightness = (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) / 255;
        return brightness > 0.5;
    }
}
