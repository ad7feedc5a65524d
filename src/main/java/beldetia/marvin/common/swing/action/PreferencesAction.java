/*
 * Action that calls the panel's doPreferences when fired. The command name and the label key are
 * both "preferences".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class PreferencesAction extends MAction {

    private static final long serialVersionUID = -2134915733560928143L;
    
    private final MolPanel molPanel;

    
    /**
     * The bundle lookup throws MissingResourceException if "preferences" is absent.
     */
    public PreferencesAction(ResourceBundle rc, MolPanel panel) {
        super("preferences", rc.getString("preferences"));
        molPanel = panel;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doPreferences();
    }

}
