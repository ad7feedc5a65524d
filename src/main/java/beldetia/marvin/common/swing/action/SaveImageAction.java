package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Action that saves an image of the panel's structure into a file the user chooses. The command
 * and label key are "saveImage".
 */
public class SaveImageAction extends MAction {

    private static final long serialVersionUID = -2405381624437146123L;

    private final MolPanel molPanel;

    public SaveImageAction(final ResourceBundle rc, final MolPanel panel) {
        super("saveImage", rc.getString("saveImage"));
        molPanel = panel;
    }

    /**
     * Only forwards to the panel; the event is ignored.
     */
    @Override
    protected void doAction(final ActionEvent ev) {
        molPanel.doSaveImage();
    }
}
