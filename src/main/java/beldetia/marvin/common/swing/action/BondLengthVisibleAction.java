package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Toggles the visibility of bond lengths.
 */
public class BondLengthVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = 7001466790767040357L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>BondLengthVisibleAction</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public BondLengthVisibleAction(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // The label key is the command name followed by "Label".
        super("bondLengthVisible", rc.getString("bondLengthVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Changes the visibility of bond lengths.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Forwards the toggle's current selection to the panel.
        molPanel.doSetBondLengthVisible(isSelected());
    }

}
