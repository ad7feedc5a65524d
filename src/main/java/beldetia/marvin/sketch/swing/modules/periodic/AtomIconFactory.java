/*
 * Draws small square element icons that show the element symbol centred over a template image,
 * which is loaded lazily and cached. getIcon(atomNumber, large) picks either a 24 px icon with a
 * 13 pt font or a 16 px icon with a 9 pt font, and colours the symbol with the CPK colour from
 * ColorCollection without filling a background. The colorizer variants always draw 24 px with the
 * big font, fill with the colorizer's background or the highlight colour, and write in its
 * foreground colour. ElementColorizerHandler.colorize must therefore run before them. Every call
 * renders a new BufferedImage; only the two template images are cached, in static fields.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.struc.PeriodicSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AtomIconFactory{
    /**
     * Paths start with "/", so Class.getResource resolves them from the classpath root rather than
     * from this class's package.
     */
    private static final String ICON_RESOURCE_BIG = "/com/beldetia/icons/common/empty24.png";
    private static final String ICON_RESOURCE_SMALL = "/com/beldetia/icons/common/empty16.png";
    private static final int ICON_SIZE_BIG = 24;
    private static final int ICON_SIZE_SMALL = 16;
    private static final int FONT_SIZE_BIG = 13;
    private static final int FONT_SIZE_SMALL = 9;
    private static final Font BIG_FONT = new Font("Dialog", Font.BOLD, FONT_SIZE_BIG);
    private static final Font SMALL_FONT = new Font("Dialog", Font.BOLD, FONT_SIZE_SMALL);
    private static final RenderingHints renderHints;
    private static final RenderingHints textRenderHints;
    static{
        renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        textRenderHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
    /**
     * Translucent overlay (alpha 105 of 255) that replaces the colorizer background on selected
     * icons.
     */
    private static final Color highlightColor = new Color(252,163,17,105);
    /**
     * Shared by all instances; null until the matching getter first loads it.
     */
    private static ImageIcon smallShape;
    private static ImageIcon bigShape;

    public Icon getIcon(int atomNumber, boolean large){
        return large ? createIcon(atomNumber, ICON_SIZE_BIG, getBigShape(), BIG_FONT) : createIcon(atomNumber, ICON_SIZE_SMALL, getSmallShape(), SMALL_FONT);
    }

    public Icon getIcon(int atomNumber, ElementColorizerHandler colorizer){
        // drawIcon reads the static bigShape field directly, so the template is loaded here first;
        // the returned value is not needed.
        getBigShape();
        BufferedImage image = new BufferedImage(ICON_SIZE_BIG, ICON_SIZE_BIG, BufferedImage.TYPE_4BYTE_ABGR);
        drawIcon(image, PeriodicSystem.getSymbol(atomNumber), false, colorizer.getForegroundColor(atomNumber), colorizer.getBackgroundColor(atomNumber));
        return new ImageIcon(image);
    }

    public Icon getSelectedIcon(int atomNumber, ElementColorizerHandler colorizer){
        getBigShape();
        BufferedImage image = new BufferedImage(ICON_SIZE_BIG, ICON_SIZE_BIG, BufferedImage.TYPE_4BYTE_ABGR);
        drawIcon(image, PeriodicSystem.getSymbol(atomNumber), true, colorizer.getForegroundColor(atomNumber), colorizer.getBackgroundColor(atomNumber));
        return new ImageIcon(image);
    }

    /**
     * The 24x24 fill is painted over the template, so the template shows through only as far as
     * the fill colour is translucent; the default colorizer's alpha-0 background leaves it fully
     * visible.
     */
    private void drawIcon(Image image, String text, boolean highlight, Color foregroundColor, Color backgroundColor){
        Graphics2D g = (Graphics2D) image.getGraphics().create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if (bigShape != null){
            g.drawImage(bigShape.getImage(), 0, 0, bigShape.getIconWidth(), bigShape.getIconHeight(), null);
        }
        if (highlight){
            g.setColor(highlightColor);
            g.fillRect(0, 0, 24, 24);
        } else{
            g.setColor(backgroundColor);
            g.fillRect(0, 0, 24, 24);
        }
        g.setColor(foregroundColor);
        g.setRenderingHints(renderHints);
        g.setRenderingHints(textRenderHints);
        g.setFont(BIG_FONT);
        // Centring example: bounds of width 10 and height 16 with ascent 13 give x = (24-10)/2+1 =
        // 8 and baseline y = (24-16)/2+13 = 17.
        Rectangle2D rect = g.getFontMetrics().getStringBounds(text, g);
        g.drawString(text, (int) ((24 - rect.getWidth()) / 2) + 1, (int) ((24 - rect.getHeight()) / 2) + g.getFontMetrics().getAscent());
        g.dispose();
    }

    private static ImageIcon getSmallShape(){
        if (smallShape == null){
            smallShape = loadIcon(ICON_RESOURCE_SMALL);
        }
        return smallShape;
    }

    private static ImageIcon getBigShape(){
        if (bigShape == null){
            bigShape = loadIcon(ICON_RESOURCE_BIG);
        }
        return bigShape;
    }

    /**
     * One load per template: the getters store the result, so this runs again only while the field
     * is still null.
     */
    private static ImageIcon loadIcon(final String url){
        return new ImageIcon(AtomIconFactory.class.getResource(url));
    }

    /**
     * Unlike drawIcon, no background is filled: the CPK-coloured symbol is drawn straight over the
     * template, centred by the same formula scaled to size.
     */
    private Icon createIcon(int atno, int size, Icon shape, Font font){
        Color cpk = ColorCollection.getColor(atno, false);
        String text = PeriodicSystem.getSymbol(atno);
        BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if (shape != null){
            shape.paintIcon(null, g, 0, 0);
        }
        g.setColor(cpk);
        g.setRenderingHints(renderHints);
        g.setFont(font);
        Rectangle2D rect = g.getFontMetrics().getStringBounds(text, g);
        g.drawString(text, (int) ((size - rect.getWidth()) / 2) + 1, (int) ((size - rect.getHeight()) / 2) + g.getFontMetrics().getAscent());
        g.dispose();
        return new ImageIcon(result);
    }
}
