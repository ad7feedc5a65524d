/*
 * Action that calls the listener's doGoToPageFromMenu when fired. This is the go-to-page entry
 * that PagesActions places in its pages menu.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class GoToPageFromMenuAction extends MAction {

    private static final long serialVersionUID = 7252613560622573839L;
    
    private final PagesActions.Listener listener;

    /**
     * The command name and the label key are both "goToPageFromMenu".
     */
    public GoToPageFromMenuAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("goToPageFromMenu", rc.getString("goToPageFromMenu"));
        listener = pagesListener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        listener.doGoToPageFromMenu();
    }

}
