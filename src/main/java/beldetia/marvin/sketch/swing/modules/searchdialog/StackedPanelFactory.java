package beldetia.marvin.sketch.swing.modules.searchdialog;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Puts the panels of the search dialogs below each other.
 */
final class StackedPanelFactory {

    private StackedPanelFactory() {
    }

    /**
     * @param components the components, from top to bottom
     * @return a panel holding the components below each other, left aligned
     */
    static JComponent stackVertically(JComponent... components) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (JComponent c : components) {
            c.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(c);
        }
        return panel;
    }
}
