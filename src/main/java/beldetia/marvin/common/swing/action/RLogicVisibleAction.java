/*
 * Toggle action that passes its selected state to the panel's setRLogicVisible each time it fires.
 * The command name is rlogicVisible and the label key is rlogicVisibleLabel.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class RLogicVisibleAction extends ToggleButtonAction {
    
    private static final long serialVersionUID = 6757978028071105603L;
    
    private final MolPanel molPanel;

    public RLogicVisibleAction(ResourceBundle rc, MolPanel panel) {
        super("rlogicVisible", rc.getString("rlogicVisibleLabel"));
        molPanel = panel;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.setRLogicVisible(isSelected());
    }

}
