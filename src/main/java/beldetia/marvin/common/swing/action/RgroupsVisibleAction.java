/*
 * Toggle action that passes its selected state to the panel's doSetRgroupsVisible each time it
 * fires. The command name is rgroupsVisible and the label key is rgroupsLabel.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class RgroupsVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = -2468777584506170969L;

    
    private final MolPanel molPanel;

    public RgroupsVisibleAction(ResourceBundle rc, MolPanel panel) {
        super("rgroupsVisible", rc.getString("rgroupsLabel"));
        molPanel = panel;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doSetRgroupsVisible(isSelected());
    }

}
