/*
 * Action that, when fired, asks the shared page listener to fit the whole page. Its command name
 * and its label key are both "fitPage".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class FitPageAction extends MAction {


    private static final long serialVersionUID = 6669726769323643061L;

    private final PagesActions.Listener listener;

    /**
     * The label comes from the bundle, which throws MissingResourceException if "fitPage" is
     * missing.
     */
    public FitPageAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("fitPage", rc.getString("fitPage"));
        listener = pagesListener;
    }
    
    @Override
    protected void doAction(ActionEvent ev) {
        listener.doFitPage();
    }

}
