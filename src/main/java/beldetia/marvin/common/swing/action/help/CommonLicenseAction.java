/*
 * Opens the license manager dialog over the panel, then runs the license check against that same
 * dialog, all while the panel shows its busy cursor.
 */
package beldetia.marvin.common.swing.action.help;

import beldetia.license.gui.LicenseManagerGUI;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.sketch.swing.actions.help.HelpActions;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 * Action to open the License Manager GUI
 */
public class CommonLicenseAction extends MAction {

    /**
     * Shared bundle from CommonActions; the LICENCES entry's label key gives the menu text.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = CommonActions.getResourceBundle();
    private static final long serialVersionUID = 6914133791902248237L;
    private final MolPanel molPanel;

    public CommonLicenseAction(MolPanel molPanel) {
        super(HelpActions.LICENCES.getCommand(), RESOURCE_BUNDLE.getString(HelpActions.LICENCES.getLabelKey()));
        this.molPanel = molPanel;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.beginHourglass();
        JDialog dialog = LicenseManagerGUI.createDialog(molPanel);
        dialog.setVisible(true);
        // The check runs after setVisible returns: for a modal dialog that happens once the user
        // closes it, and for a non-modal one it happens immediately.
        LicenseManagerGUI.doLicenseCheck(dialog);
        molPanel.endHourglass();
    }
}
