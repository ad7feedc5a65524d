/*
 * Toggle action that flips the panel's SGroup attachment visibility flag each time it runs. The
 * toggle starts selected, and its label comes from the supplied resource bundle.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class SGroupAttachmentVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = 971470953981730743L;
    private final MolPanel molPanel;

    public SGroupAttachmentVisibleAction(ResourceBundle rc, MolPanel p) {
        super("sGroupAttachmentVisible", rc.getString("sGroupAttachmentVisibleLabel"));
        this.molPanel = p;
        // doAction inverts the panel's own flag and never reads the button state, so the two agree
        // only while this action is what changes the flag.
        this.setSelected(true);
    }

    @Override
    protected void doAction(ActionEvent ev) {
        this.molPanel.setSGroupAttachmentVisible(!this.molPanel.isSGroupAttachmentVisible());
    }
}
