/*
 * Action that calls the panel's doRegenBonds when fired. The command name and the label key are
 * both "regenBonds".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class RegenBondsAction extends MAction {
    
    private static final long serialVersionUID = 1671956482122727736L;
    
    private final MolPanel molPanel;

    
    /**
     * The bundle lookup throws MissingResourceException if "regenBonds" is absent.
     */
    public RegenBondsAction(ResourceBundle rc, MolPanel panel) {
        super("regenBonds", rc.getString("regenBonds"));
        molPanel = panel;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doRegenBonds();
    }

}
