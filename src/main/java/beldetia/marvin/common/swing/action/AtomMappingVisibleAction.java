package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Turns atom mapping visibility on or off.
 */
public class AtomMappingVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = -8384924597348021665L;
    private final MolPanel molPanel;

    /**
     * Creates an <code>AtomMappingVisibleAction</code> with
     * the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AtomMappingVisibleAction(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // The label key is the command name followed by "Label".
        super("atomMappingVisible", rc.getString("atomMappingVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Changes atom mapping visibility.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Sends the toggle's state after the click to the panel.
        molPanel.doSetAtomMappingVisible(isSelected());
    }

}
