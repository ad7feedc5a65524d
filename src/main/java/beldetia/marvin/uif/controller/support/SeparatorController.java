package beldetia.marvin.uif.controller.support;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Controller of a separator item: adds a separator to menus and toolbars (none to a menu bar).
 */
public class SeparatorController implements MenuItemController, ToolBarItemController {

    @Override
    public void fill(JMenu menu) {
        menu.addSeparator();
    }

    @Override
    public void fill(JMenuBar menuBar) {
    }

    @Override
    public void fill(JPopupMenu popup) {
        popup.addSeparator();
    }

    @Override
    public void fill(JToolBar toolbar) {
        toolbar.addSeparator();
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void dispose() {
    }
}
