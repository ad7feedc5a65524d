/*
 * Action that, when fired, asks the shared page listener to show the previous page. The command
 * name and the label key are both "previousPage".
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class PreviousPageAction extends MAction {

    private static final long serialVersionUID = 4673220119692827956L;

    private final PagesActions.Listener listener;
    
    /**
     * The bundle lookup throws MissingResourceException if "previousPage" is absent.
     */
    public PreviousPageAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("previousPage", rc.getString("previousPage"));
        listener = pagesListener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        listener.doPreviousPage();
    }

}
