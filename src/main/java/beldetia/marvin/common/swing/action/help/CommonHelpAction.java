/*
 * Shows online help for the panel or warns that none is available. The help module is built once
 * at construction, with a default URL checker and a help repository created for the panel. Each
 * invocation asks that module whether online help is available before showing it.
 */
package beldetia.marvin.common.swing.action.help;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.common.swing.modules.help.JavaHelp;
import beldetia.marvin.sketch.swing.actions.help.HelpActions;
import beldetia.marvin.swing.MAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class CommonHelpAction extends MAction {

    private static final ResourceBundle RESOURCE_BUNDLE = CommonActions.getResourceBundle();
    private static final long serialVersionUID = 8364932259208724074L;
    /**
     * Reused for every invocation, so availability is re-checked each time but the module is not
     * rebuilt.
     */
    private final JavaHelp helpModule;
    private final Component parent;

    public CommonHelpAction(MolPanel molPanel) {
        super(HelpActions.HELP.getCommand(), RESOURCE_BUNDLE.getString(HelpActions.HELP.getLabelKey()));
        parent = molPanel;
        helpModule = new JavaHelp(molPanel, JavaHelp.createDefaultURLChecker(), JavaHelp.createHelpRepository(molPanel));
    }

    @Override
    protected void doAction(ActionEvent ev) {
        if (helpModule.isOnlineHelpAvailable()) {
            helpModule.showOnlineHelp();
        } else {
            // The warning text is a fixed English string and is not read from the resource bundle.
            JOptionPane.showMessageDialog(parent, "Online help is not available", "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }
}
