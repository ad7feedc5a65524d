/*
 * Action labelled from the bundle key msketch that ignores its event and forwards every activation
 * to the view panel's doMsketch handler, which does the work.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class MsketchAction extends MAction {

    private final ViewPanel viewPanel;

    public MsketchAction(ResourceBundle rc, ViewPanel p) {
        super("msketch", rc.getString("msketch"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doMsketch();
    }

}
