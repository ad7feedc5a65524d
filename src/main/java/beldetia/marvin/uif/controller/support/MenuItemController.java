package beldetia.marvin.uif.controller.support;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

/**
 * Controls an item shown in menus: adds its component to the given container.
 */
public interface MenuItemController extends ItemController {

    void fill(JMenu menu);

    void fill(JMenuBar menuBar);

    void fill(JPopupMenu popup);
}
