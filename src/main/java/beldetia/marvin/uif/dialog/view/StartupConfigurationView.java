/*
 * Builds a startup chooser: a list of GUIRegistry configurations from ConfigurationModel, a close
 * button, and a never-again check box that starts selected. Selecting an entry scrolls it into
 * view and at once runs the model's activate action. Enter or Accept in the list, or the button,
 * hides the enclosing window through the shared CloseAction. The renderer shows the entry at the
 * model's active index in bold with an active suffix, and isNeverAgain exposes the check box
 * state.
 */
package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.util.swing.AbstractView;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * Configurator view.
 * 
 */
public class StartupConfigurationView extends AbstractView {

    /**
     * Resource keys; CLOSE is also the action-map key that links the list's keystrokes to
     * CloseAction.
     */
    private static final String NEVER_AGAIN = "neverAgain";
    private static final String ACTIVE = "active";
    private static final String CLOSE = "close";

    private final ConfigurationModel model;

    private JList configurationList;

    private JButton okButton;
    private JCheckBox neverAgain;

    public StartupConfigurationView(ConfigurationModel model) {
        this.model = model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent buildComponent() {
        initComponents();

        // Column 1 is at least 150dlu wide; the list spans rows 1 to 4 so the growing row
        // stretches it, the button sits top right, and the check box takes the last row across the
        // first two columns.
        FormLayout layout = new FormLayout(
                "max(pref;150dlu), 4dlu, pref", "pref, 2dlu, 0:grow, 2dlu, pref");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.add(new JScrollPane(configurationList), cc.xywh(1, 1, 1, 4));
        builder.add(okButton, cc.xywh(3, 1, 1, 1));
        builder.add(neverAgain, cc.xywh(1, 5, 2, 1));

        model.setComponent(builder.getPanel());
        return builder.getPanel();
    }

    private void initComponents() {
        CloseAction closeAction = new CloseAction();
        okButton = new JButton(closeAction);

        neverAgain = new JCheckBox(getString(NEVER_AGAIN));
        // Starts checked, so isNeverAgain reports true unless the user clears it.
        neverAgain.setSelected(true);

        configurationList = new JList<>(model.getConfigurations());
        // Accept and Enter are bound to the same CLOSE key in both the focused and the
        // ancestor-of-focused input maps, so either key closes the window while the list or a
        // component inside it has focus.
        configurationList.getInputMap(JList.WHEN_FOCUSED)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), CLOSE);
        configurationList.getInputMap(JList.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), CLOSE);

        configurationList.getInputMap(JList.WHEN_FOCUSED)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CLOSE);
        configurationList.getInputMap(JList.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CLOSE);

        configurationList.getActionMap().put(CLOSE, closeAction);
        // Registered on the JList itself, which forwards events from whatever selection model is
        // installed, so replacing the selection model below keeps this listener attached.
        configurationList.addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) {
                return;
            }

            int index = configurationList.getSelectedIndex();
            // A cleared selection gives -1 and triggers nothing; otherwise the row is scrolled
            // into view and activation runs with a null event, so the activate action must not
            // read its event.
            if (index != -1) {
                configurationList.scrollRectToVisible(configurationList
                        .getCellBounds(index, index));
                model.getActivateAction().actionPerformed(null);
            }
        });
        configurationList.setSelectionModel(model.getConfigurationSelection());

        configurationList.setCellRenderer(new RegistryRenderer());
    }

    public boolean isNeverAgain() {
        return neverAgain.isSelected();
    }

    /**
     * Wraps a DefaultListCellRenderer rather than extending it; a null registry is rendered with
     * no text and never counts as active.
     */
    private class RegistryRenderer implements ListCellRenderer {

        private final ListCellRenderer delegate = new DefaultListCellRenderer();
        private Font boldFont;

        RegistryRenderer() {
        }

        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            GUIRegistry registry = (GUIRegistry) value;

            String name = registry != null ? registry.getDisplayName() : null;
            // Active is decided by position, not by the registry: with an active item index of 2,
            // only the third row gets the suffix and the bold font.
            boolean active = (registry != null && model.getActiveItemIndex() == index);
            if (active && name != null) {
                name = name + " " + getString(ACTIVE);
            }

            Component result = delegate.getListCellRendererComponent(list, name, index,
                    isSelected, cellHasFocus);
            // Applied after the delegate call because the delegate resets the font to the list's
            // font on each call.
            if (active) {
                result.setFont(getBoldFont(result.getFont()));
            }

            return result;
        }

        /**
         * Derived from the first active row's font and cached for all later rows.
         */
        private Font getBoldFont(Font originalFont) {
            if (boldFont == null) {
                boldFont = originalFont.deriveFont(Font.BOLD);
            }
            return boldFont;
        }
    }

    /**
     * Only hides the window that contains the view's component; the window is not disposed here.
     */
    private class CloseAction extends AbstractAction {

        private static final long serialVersionUID = 6031269376619191254L;

        CloseAction() {
            // The action's name, and so the button text, comes from the CLOSE resource key.
            super(getString(CLOSE));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The view's component has to be inside a window by now, since the window is found by
            // walking up from it.
            Window w =
                    SwingUtilities.getWindowAncestor(getComponent());
            w.setVisible(false);
        }
    }
}
