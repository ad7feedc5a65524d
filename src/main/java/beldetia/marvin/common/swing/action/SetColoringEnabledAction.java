/*
 * Toggle action that passes the button's selected state to the panel's set-coloring switch each
 * time it is invoked.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class SetColoringEnabledAction extends ToggleButtonAction {

    private static final long serialVersionUID = -1319414560877155411L;
    private final MolPanel molPanel;

    public SetColoringEnabledAction(ResourceBundle rc, MolPanel p) {
        super("setColoringEnabled", rc.getString("setColoringLabel"));
        this.molPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        // Passes the selected state as-is instead of inverting the panel's current value.
        this.molPanel.doSetSetColoringEnabled(isSelected());
    }
}
