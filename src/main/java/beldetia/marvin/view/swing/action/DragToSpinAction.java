/*
 * Toggle action labelled from the bundle key dragToSpin; each time it fires, it passes its current
 * selected state to the view panel's drag-to-spin setting.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.ToggleButtonAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class DragToSpinAction extends ToggleButtonAction {

    private final ViewPanel viewPanel;

    public DragToSpinAction(ResourceBundle rc, ViewPanel p) {
        super("dragToSpin", rc.getString("dragToSpin"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doSetDragToSpin(isSelected());
    }

}
