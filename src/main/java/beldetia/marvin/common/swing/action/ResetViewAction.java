/*
 * Action that calls the panel's doResetView when fired. The command name and the label key are
 * both "resetView".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class ResetViewAction extends MAction {

    private static final long serialVersionUID = -6306396181328935864L;

    private final MolPanel molPanel;
    
    /**
     * The bundle lookup throws MissingResourceException if "resetView" is absent.
     */
    public ResetViewAction(ResourceBundle rc, MolPanel panel) {
        super("resetView", rc.getString("resetView"));
        molPanel = panel;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doResetView();
    }

}
