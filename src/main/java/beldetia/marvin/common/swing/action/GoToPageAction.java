/*
 * Action that calls the listener's doGoToPage when fired. This is the variant exposed to the
 * status bar, not the one placed in the pages menu.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class GoToPageAction extends MAction {

    private static final long serialVersionUID = -7858641031616550948L;

    private final PagesActions.Listener listener;

    /**
     * The command name and the label key are both "goToPage".
     */
    public GoToPageAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("goToPage", rc.getString("goToPage"));
        listener = pagesListener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        listener.doGoToPage();
    }

}
