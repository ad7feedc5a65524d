package beldetia.marvin.beans.splash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The splash window shown while a program starts: the product name on a plain panel, centered on
 * the active screen. It is shown once and removed by {@link #disposeSplash()}.
 */
public final class SplashScreen {

    private static JWindow window;

    private SplashScreen() {
    }

    /**
     * Shows the splash window of the product. Does nothing in a headless environment or while a
     * splash is shown.
     *
     * @param product the starting program
     */
    public static synchronized void splash(SplashUtils.Product product) {
        if (GraphicsEnvironment.isHeadless() || window != null) {
            return;
        }
        JWindow w = new JWindow(SplashUtils.getActiveScreenDevice().getDefaultConfiguration());
        JLabel label = new JLabel(product.getTitle(), SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 28f));
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(40, 60, 40, 60)));
        w.getContentPane().add(label, BorderLayout.CENTER);
        w.pack();
        SplashUtils.center(w);
        window = w;
        SwingUtilities.invokeLater(() -> w.setVisible(true));
    }

    /**
     * Removes the splash window, if one is shown.
     */
    public static synchronized void disposeSplash() {
        if (window != null) {
            JWindow w = window;
            window = null;
            SwingUtilities.invokeLater(w::dispose);
        }
    }
}
