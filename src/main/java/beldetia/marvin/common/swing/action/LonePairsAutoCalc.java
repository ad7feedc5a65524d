/*
 * Toggle action that passes its selected state to the panel's doSetLonePairsAutoCalc each time it
 * fires. The command name and the label key are both "lonePairsAutoCalc".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class LonePairsAutoCalc extends ToggleButtonAction {

    private static final long serialVersionUID = -3715817245829175950L;

    private final MolPanel molPanel;

    public LonePairsAutoCalc(ResourceBundle rc, MolPanel panel) {
        super("lonePairsAutoCalc", rc.getString("lonePairsAutoCalc"));
        molPanel = panel;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doSetLonePairsAutoCalc(isSelected());
    }

}
