/*
 * Toggle action that passes its selected state to the panel's doSetMPVisible each time it fires.
 * The command name is mpVisible and the label key is mpVisibleLabel.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class MPVisibleAction extends ToggleButtonAction {
    
    private static final long serialVersionUID = 7882612131926813307L;
    
    private final MolPanel molPanel;

    public MPVisibleAction(ResourceBundle rc, MolPanel panel) {
        super("mpVisible", rc.getString("mpVisibleLabel"));
        molPanel = panel;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doSetMPVisible(isSelected());
    }

}
