/*
 * Menu controller for actions that supply their own menu item: the action's item is used as it is
 * and bound to the provider.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class CustomMenuItemController extends AbstractMenuItemController {
    private final ComponentProvider.MenuItemProvider provider;

    CustomMenuItemController(ComponentProvider.MenuItemProvider provider, BindingProvider bindingProvider) {
        super(bindingProvider);
        this.provider = provider;
    }

    protected JComponent createAndBindItem() {
        JMenuItem result = provider.getMenuItem();
        // A JMenu is bound through the JMenu overload. A null item is not bound, and once returned
        // it adds nothing to the menu.
        if (result instanceof JMenu) {
            getProvider().bind((JMenu) result);
        } else if (result != null) {
            getProvider().bind(result);
        }
        return result;
    }
}
