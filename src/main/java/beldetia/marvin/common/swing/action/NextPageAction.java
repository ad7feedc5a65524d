/*
 * Action that, when fired, asks the shared page listener to show the next page. The command name
 * and the label key are both "nextPage".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class NextPageAction extends MAction {

    private static final long serialVersionUID = -4811391871831334558L;

    private final PagesActions.Listener listener;
    
    /**
     * The bundle lookup throws MissingResourceException if "nextPage" is absent.
     */
    public NextPageAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("nextPage", rc.getString("nextPage"));
        listener = pagesListener;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        listener.doNextPage();
    }

}
