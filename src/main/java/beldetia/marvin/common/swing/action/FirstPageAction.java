/*
 * Action that, when fired, asks the shared page listener to show the first page. The command name
 * and the label both use the "firstPage" key.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class FirstPageAction extends MAction {

    private static final long serialVersionUID = -8309895515387900365L;
    
    private final PagesActions.Listener listener;

    /**
     * The bundle lookup throws MissingResourceException if the "firstPage" key is absent.
     */
    public FirstPageAction(ResourceBundle rc, PagesActions.Listener pagesListener) {
        super("firstPage", rc.getString("firstPage"));
        listener = pagesListener;
    }


    @Override
    protected void doAction(ActionEvent ev) {
        listener.doFirstPage();
    }

}
