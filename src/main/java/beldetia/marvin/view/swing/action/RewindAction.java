/*
 * Action with the command name rewind, labelled from a different bundle key, animRewind; firing it
 * ignores the event and calls the view panel's doRewind.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class RewindAction extends MAction {

    private final ViewPanel viewPanel;

    public RewindAction(ResourceBundle rc, ViewPanel p) {
        super("rewind", rc.getString("animRewind"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doRewind();
    }

}
