/*
 * Action that, when fired, asks the shared page listener to fit the page width. The command name
 * and the label key are both "fitPageWidth".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class FitPageWidthAction extends MAction {

    private static final long serialVersionUID = -6328803967122950022L;
    
    private final PagesActions.Listener listener;

    /**
     * The bundle lookup throws MissingResourceException if "fitPageWidth" is absent.
     */
    public FitPageWidthAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("fitPageWidth", rc.getString("fitPageWidth"));
        listener = pagesListener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        listener.doFitPageWidth();
    }

}
