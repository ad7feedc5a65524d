/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the layout of a
 * label text in simple TeX notation (_ and ^ for indices, braces for groups, backslash escapes),
 * measured as its plain characters in the label font.
 */
package beldetia.marvin.paint.internal.texgraphics;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Layout of a label text.
 */
public class SimpleTeXGraphics {

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final String plainText;
    private final Font font;
    private final LabelPosition position;

    /**
     * @param document the edited label (its text is used when the text argument is null)
     * @param fontSettings the label fonts
     * @param text the label text
     */
    public SimpleTeXGraphics(Document document, FontSettings fontSettings, String text) {
        this(text != null ? text : documentText(document), fontSettings, LabelPosition.CENTER);
    }

    SimpleTeXGraphics(String text, FontSettings fontSettings, LabelPosition position) {
        this.plainText = toPlainText(text == null ? "" : text);
        this.font = fontSettings.getFont();
        this.position = position == null ? LabelPosition.CENTER : position;
    }

    private static String documentText(Document d) {
        try {
            return d == null ? "" : d.getText(0, d.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    private static String toPlainText(String tex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tex.length(); i++) {
            char c = tex.charAt(i);
            if (c == '\\' && i + 1 < tex.length()) {
                sb.append(tex.charAt(++i));
            } else if (c != '_' && c != '^' && c != '{' && c != '}') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param location the atom point
     * @return the bounds of the label placed at the atom
     */
    public Rectangle getBounds(Point location) {
        Rectangle2D r = font.getStringBounds(plainText, FRC);
        LineMetrics lm = font.getLineMetrics("Xg", FRC);
        double w = r.getWidth();
        double h = lm.getHeight();
        double first = plainText.isEmpty() ? 0 : font.getStringBounds(plainText.substring(0, 1), FRC).getWidth();
        double x;
        switch (position) {
            case LEFT:
                x = location.x - first / 2;
                break;
            case RIGHT:
                x = location.x - w + first / 2;
                break;
            default:
                x = location.x - w / 2;
                break;
        }
        return new Rectangle((int) Math.floor(x), (int) Math.floor(location.y - h / 2),
                (int) Math.ceil(w), (int) Math.ceil(h));
    }
}
