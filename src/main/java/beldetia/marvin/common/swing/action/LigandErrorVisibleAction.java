package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Toggle for showing ligand order errors. Its command is "ligandErrorVisible" and its label key is
 * "ligandErrorVisibleLabel".
 */
public class LigandErrorVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = 1L;

    private final MolPanel molPanel;

    public LigandErrorVisibleAction(ResourceBundle rc, MolPanel panel) {
        super("ligandErrorVisible", rc.getString("ligandErrorVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Passes the current selected state on to the panel each time the toggle fires.
     */
    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.setLigandErrorVisible(isSelected());
    }
}
