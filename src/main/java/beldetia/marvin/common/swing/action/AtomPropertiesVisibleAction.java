package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Toggles the visibility of atom properties.
 */
public class AtomPropertiesVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = 9003741237949886601L;
    private final MolPanel molPanel;

    /**
     * Creates an <code>AtomPropertiesVisibleAction</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AtomPropertiesVisibleAction(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // The label key is the command name followed by "Label".
        super("atomPropertiesVisible", rc.getString("atomPropertiesVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Changes the visibility of atom properties.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Forwards the toggle's current selection to the panel.
        molPanel.doSetAtomPropertiesVisible(isSelected());
    }

}
