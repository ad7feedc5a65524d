/*
 * Builds one set of page-fitting and page-navigation actions that all call back into a single
 * Listener. The actions are kept in this collection and handed to the common status bar through
 * the PageActionProvider getters. createMenu lays the fitting actions and the menu-side navigation
 * actions into a pages menu, either for a menu bar or for a popup. showErrorMessageDialog shows an
 * error message taken from the same bundle.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.CommonStatusBar;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.Collaction;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class PagesActions extends Collaction implements CommonStatusBar.PageActionProvider {

    /**
     * One bundle, loaded once by this class's name, supplies the text for every action built here,
     * for the menu and for the error dialog. Each action's constructor throws
     * MissingResourceException if its key is missing.
     */
    private static final ResourceBundle RESOURCES = BasicActions
            .getResourceBundle(PagesActions.class.getName());

    private final MAction fitPageAction;
    private final MAction fitPageWidthAction;
    private final MAction fitPageHeightAction;
    
    private final MAction nextPageAction;
    private final MAction previousPageAction;
    private final MAction firstPageAction;
    private final MAction lastPageAction;
    private final MAction goToPageFromMenuAction;
    private final MAction goToPageAction;

    /**
     * Each action gets the same listener, is kept in its field for the getters and the menu, and
     * is added to this collection in the order written here.
     */
    public PagesActions(Listener listener) {
        add(fitPageAction = new FitPageAction(RESOURCES, listener));
        add(fitPageWidthAction = new FitPageWidthAction(RESOURCES, listener));
        add(fitPageHeightAction = new FitPageHeightAction(RESOURCES, listener));
        
        add(nextPageAction = new NextPageAction(RESOURCES, listener));
        add(previousPageAction = new PreviousPageAction(RESOURCES, listener));
        add(firstPageAction = new FirstPageAction(RESOURCES, listener));
        add(lastPageAction = new LastPageAction(RESOURCES, listener));
        add(goToPageFromMenuAction = new GoToPageFromMenuAction(RESOURCES, listener));
        add(goToPageAction = new GoToPageAction(RESOURCES, listener));
    }

    /**
     * The getters return the instances held in the fields, so the status bar and the menu share
     * the same action objects.
     */
    @Override
    public Action getPreviousPageAction() {
        return previousPageAction;
    }

    @Override
    public Action getNextPageAction() {
        return nextPageAction;
    }

    @Override
    public Action getFirstPageAction() {
        return firstPageAction;
    }

    @Override
    public Action getLastPageAction() {
        return lastPageAction;
    }

    @Override
    public Action getGoToPageAction() {
        return goToPageAction;
    }

    public JMenu createMenu() {
        return createMenu(false);
    }

    /**
     * inPopup is passed negated to SwingUtil.createMenu, and it also selects the flags handed to
     * every addTo call.
     */
    public JMenu createMenu(boolean inPopup) {
        JMenu menu = SwingUtil.createMenu(RESOURCES, "pages", !inPopup);
        // flags passed to addTo when the menu is shown in a popup
        int f = (inPopup ? 44 : 0);
        // The fitting entries appear as height, then width, then whole page, which is not the
        // order in which they were constructed.
        fitPageHeightAction.addTo(menu, f, null);
        fitPageWidthAction.addTo(menu, f, null);
        fitPageAction.addTo(menu, f, null);
        menu.addSeparator();
        nextPageAction.addTo(menu, f, null);
        previousPageAction.addTo(menu, f, null);
        firstPageAction.addTo(menu, f, null);
        lastPageAction.addTo(menu, f, null);
        // The menu uses the from-menu go-to action; goToPageAction is reachable only through
        // getGoToPageAction.
        goToPageFromMenuAction.addTo(menu, f, null);
        return menu;
    }

    /**
     * Shows a modal error dialog that blocks until it is closed, positioned relative to c. A null
     * c makes JOptionPane use its default frame.
     */
    public static void showErrorMessageDialog(Component c) {
        JOptionPane.showMessageDialog(c, RESOURCES.getString("errorMessage"),
                RESOURCES.getString("errorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Receives the page fitting and page navigation actions.
     */
    public interface Listener {
        /**
         * Each of these methods is called by exactly one action class in this package, from that
         * action's doAction.
         */
        public void doFitPageWidth();
        public void doFitPageHeight();
        public void doFitPage();
        
        public void doNextPage();
        public void doPreviousPage();
        public void doFirstPage();
        public void doLastPage();
        public void doGoToPageFromMenu();
        public void doGoToPage();
    }

}
