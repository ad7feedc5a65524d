package beldetia.marvin.view.swing.modules;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Shows an image at its own size.
 */
class ImageViewCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    private final transient Image image;

    ImageViewCanvas(Image image) {
        this.image = image;
        setPreferredSize(new Dimension(Math.max(image.getWidth(null), 1), Math.max(image.getHeight(null), 1)));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }
}
