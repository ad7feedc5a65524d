package beldetia.marvin.beans.splash;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Placement helpers of the splash screen and the application windows: they open on the screen
 * that holds the mouse pointer.
 */
public final class SplashUtils {

    /**
     * The programs that show a splash screen.
     */
    public enum Product {
        MarvinSketch("MarvinSketch"),
        MarvinView("MarvinView");

        private final String title;

        Product(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private SplashUtils() {
    }

    /**
     * @return the screen that holds the mouse pointer, or the default screen
     */
    public static GraphicsDevice getActiveScreenDevice() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        if (!GraphicsEnvironment.isHeadless()) {
            PointerInfo pi = MouseInfo.getPointerInfo();
            if (pi != null && pi.getDevice() != null) {
                return pi.getDevice();
            }
        }
        return env.getDefaultScreenDevice();
    }

    /**
     * Centers the window on the active screen.
     *
     * @param w the window
     */
    public static void center(Window w) {
        Rectangle screen = getActiveScreenDevice().getDefaultConfiguration().getBounds();
        int x = screen.x + (screen.width - w.getWidth()) / 2;
        int y = screen.y + (screen.height - w.getHeight()) / 2;
        w.setLocation(Math.max(screen.x, x), Math.max(screen.y, y));
    }
}
