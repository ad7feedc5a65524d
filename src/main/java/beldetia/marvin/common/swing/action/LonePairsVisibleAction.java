/*
 * Toggle action that passes its selected state to the panel's setLonePairsVisible each time it
 * fires. Its label key, lonePairsVisibleLabel, is not the same as its command name,
 * lonePairsVisible.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class LonePairsVisibleAction extends ToggleButtonAction {
    
    private static final long serialVersionUID = 2824849535133199142L;

    private final MolPanel molPanel;

    public LonePairsVisibleAction(ResourceBundle rc, MolPanel panel) {
        super("lonePairsVisible", rc.getString("lonePairsVisibleLabel"));
        molPanel = panel;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.setLonePairsVisible(isSelected());
    }
}
