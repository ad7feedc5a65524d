/*
 * Opens an about dialog for the panel and shows the busy cursor while it is built and shown. A new
 * dialog is created on each invocation. It is owned by whichever window holds the panel and takes
 * its program name and version from the panel.
 */
package beldetia.marvin.common.swing.action.help;

import beldetia.marvin.common.swing.AboutDialog;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.common.swing.modules.AboutDialogImpl;
import beldetia.marvin.sketch.swing.actions.help.HelpActions;
import beldetia.marvin.swing.MAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class CommonAboutAction extends MAction {

    /**
     * Shared bundle from CommonActions; the ABOUT entry's label key picks the menu text at
     * construction.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = CommonActions.getResourceBundle();
    private static final long serialVersionUID = -2296540561197604036L;
    private final MolPanel molPanel;

    public CommonAboutAction(MolPanel molPanel) {
        super(HelpActions.ABOUT.getCommand(), RESOURCE_BUNDLE.getString(HelpActions.ABOUT.getLabelKey()));
        this.molPanel = molPanel;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.beginHourglass();
        AboutDialog about = new AboutDialogImpl();
        // A panel hosted in a dialog needs that dialog as owner; otherwise the enclosing frame is
        // used.
        Window parent = molPanel.isParentWindowDialog() ? molPanel.getParentDialog() : molPanel.getParentFrame();
        about.setParent(parent);
        about.setProgramName(molPanel.getProgName());
        about.setVersion(molPanel.getVersion());
        about.show();
        molPanel.endHourglass();
    }
}
