package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Toggle for showing valence properties. Its command is "valencePropertiesVisible" and its label key is
 * "valencePropertiesVisibleLabel".
 */
public class ValencePropertiesVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = 1L;

    private final MolPanel molPanel;

    public ValencePropertiesVisibleAction(ResourceBundle rc, MolPanel panel) {
        super("valencePropertiesVisible", rc.getString("valencePropertiesVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Passes the current selected state on to the panel each time the toggle fires.
     */
    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.setValencePropertyVisible(isSelected());
    }
}
