/*
 * Action that, when fired, asks the shared page listener to fit the page height. The command name
 * and the label key are both "fitPageHeight".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class FitPageHeightAction extends MAction {

    private static final long serialVersionUID = 5842734655823871340L;

    private final PagesActions.Listener listener;
    
    /**
     * The bundle lookup throws MissingResourceException if "fitPageHeight" is absent.
     */
    public FitPageHeightAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("fitPageHeight", rc.getString("fitPageHeight"));
        listener = pagesListener;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        listener.doFitPageHeight();
    }

}
