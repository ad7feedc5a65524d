package beldetia.marvin;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Sizes an application window to the size the user left it at, never larger than the screen.
 */
final class FrameSizer {

    private FrameSizer() {
    }

    /**
     * @param w the window
     * @param size the size to set, or null to keep the packed size
     */
    static void setSize(Window w, Dimension size) {
        GraphicsConfiguration gc = w.getGraphicsConfiguration();
        Rectangle screen = gc != null ? gc.getBounds() : new Rectangle(w.getToolkit().getScreenSize());
        Dimension d = size != null && size.width > 0 && size.height > 0 ? new Dimension(size) : w.getSize();
        d.width = Math.min(d.width, screen.width);
        d.height = Math.min(d.height, screen.height);
        w.setSize(d);
    }
}
