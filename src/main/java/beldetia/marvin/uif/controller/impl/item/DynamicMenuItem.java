/*
 * Expands a dynamic menu provider into menu items each time a menu or popup is filled. Each fill
 * asks the provider for its current actions and reuses the controller already made for an action
 * when there is one. It creates the rest through ItemFactory and disposes controllers whose
 * actions were not returned this time. A menu bar receives nothing.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.controller.support.ItemController;
import beldetia.marvin.uif.controller.support.MenuItemController;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

class DynamicMenuItem implements MenuItemController {
    private final ItemFactory factory;
    private final DynamicMenuProvider provider;
    /**
     * Keys are held weakly, so an entry can vanish once its action is no longer referenced
     * elsewhere. It holds only the controllers from the last fill, and updateUI reaches only
     * those.
     */
    private final Map<Action, MenuItemController> cachedControllers;

    DynamicMenuItem(DynamicMenuProvider provider, ItemFactory factory) {
        this.provider = provider;
        this.factory = factory;
        this.cachedControllers = new WeakHashMap<Action, MenuItemController>();
    }

    public void fill(JMenu menu) {
        MenuItemController[] controllers = getControllers();
        for (int i = 0; i < controllers.length; i++) {
            controllers[i].fill(menu);
        }
    }

    private MenuItemController[] getControllers() {
        Action[] components = provider.getMenuItems();
        MenuItemController[] result = new MenuItemController[components.length];
        for (int i = 0; i < result.length; i++) {
            // Removing rather than reading leaves only stale controllers in the cache, which
            // setCachedControllers then disposes. A null action is never cached, so it gets a new
            // controller every time. An action listed twice reuses its cached controller only at
            // its first position.
            MenuItemController controller = cachedControllers.remove(components[i]);
            if (controller == null) {
                controller = factory.createDynamicChildController(provider, components[i]);
            }
            result[i] = controller;
        }
        setCachedControllers(components, result);
        return result;
    }

    private void setCachedControllers(Action[] components, MenuItemController[] result) {
        disposeCachedControllers();
        for (int i = 0; i < components.length; i++) {
            if (components[i] != null) {
                cachedControllers.put(components[i], result[i]);
            }
        }
    }

    private void disposeCachedControllers() {
        for (MenuItemController controller : cachedControllers.values()) {
            if (controller != null) {
                controller.dispose();
            }
        }
        cachedControllers.clear();
    }

    public void fill(JMenuBar menuBar) {
    }

    public void fill(JPopupMenu popup) {
        MenuItemController[] controllers = getControllers();
        for (MenuItemController controller : controllers) {
            controller.fill(popup);
        }
    }

    public void updateUI() {
        for (ItemController controller : cachedControllers.values()) {
            controller.updateUI();
        }
    }

    public void dispose() {
        disposeCachedControllers();
    }

    public boolean isDynamic() {
        // Requires the provider to be an Action, or the cast throws; the dynamic state follows the
        // action's enabled flag.
        return ((Action) provider).isEnabled();
    }
}
