/*
 * Action labelled from the bundle key animPlay that calls the view panel's doStartrot, passing
 * true only when its current action command equals startrot.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class StartrotAction extends MAction {

    private final ViewPanel viewPanel;

    public StartrotAction(ResourceBundle rc, ViewPanel p) {
        super("startrot", rc.getString("animPlay"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doStartrot(getActionCommand().equals("startrot"));
    }

}
