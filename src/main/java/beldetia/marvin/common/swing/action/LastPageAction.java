/*
 * Action that, when fired, asks the shared page listener to show the last page. The command name
 * and the label key are both "lastPage".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class LastPageAction extends MAction {

    private static final long serialVersionUID = -2399863494712636623L;

    private final PagesActions.Listener listener;
    
    /**
     * The bundle lookup throws MissingResourceException if "lastPage" is absent.
     */
    public LastPageAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("lastPage", rc.getString("lastPage"));
        listener = pagesListener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        listener.doLastPage();
    }

}
