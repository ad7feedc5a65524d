/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): creates
 * images to paint on.
 */
package beldetia.marvin.paint.internal.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image creation.
 */
public final class CreateImage {

    private CreateImage() {
    }

    /**
     * @param size image size
     * @param bgcolor background colour as ARGB
     * @return a new image filled with the background colour
     */
    public static Image createEmptyBackground(Dimension size, int bgcolor) {
        BufferedImage img = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(bgcolor, true));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        return img;
    }
}
