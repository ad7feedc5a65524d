/*
 * Menu controllers add their single component to a menu, menu bar or popup, building it on first
 * use through getComponent.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.MenuItemController;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

abstract class AbstractMenuItemController extends AbstractItemController implements MenuItemController {

    protected AbstractMenuItemController(BindingProvider provider) {
        super(provider);
    }

    //===========================================================================================
    //methods of MenuItemController
    //===========================================================================================

    public void fill(JMenu menu) {
        // getComponent creates and binds the item here on the first call. A null item is skipped,
        // so a subclass may return null to contribute nothing.
        if (getComponent() != null) {
            menu.add(getComponent());
        }
    }

    public void fill(JMenuBar menuBar) {
        if (getComponent() != null) {
            menuBar.add(getComponent());
        }
    }

    public void fill(JPopupMenu popup) {
        // Follows the same rule as the other fill methods, but reads the component once into a
        // local.
        JComponent component = getComponent();
        if (component != null) {
            popup.add(component);
        }
    }

}
