/*
 * Action with the command name quantSpin, labelled from a different bundle key,
 * animQuantSpinLabel; firing it ignores the event and calls the view panel's doQuantSpin.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class QuantSpinAction extends MAction {

    private final ViewPanel viewPanel;

    public QuantSpinAction(ResourceBundle rc, ViewPanel p) {
        super("quantSpin", rc.getString("animQuantSpinLabel"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doQuantSpin();
    }

}
