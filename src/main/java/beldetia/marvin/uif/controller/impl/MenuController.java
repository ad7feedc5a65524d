/*
 * Controller for one submenu. It creates a JMenu from its menu factory, binds it to the group's
 * action through a BindingProvider, and fills it with child controllers. A content change empties
 * the menu and marks it dirty. In lazy mode, the default, the rebuild waits until the menu is
 * selected, and the MenuHandler rebuilds it then if it is dirty or has a visible dynamic item. In
 * eager mode it is rebuilt at once and hidden when it has no visible non-separator entry and no
 * visible dynamic item.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.AbstractGroupController;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Controller used to contain menu items. 
 *
 */
class MenuController extends AbstractGroupController<MenuItemController, JMenu>
        implements MenuItemController
{
    /**
     * DefaultControllerFactory overrides this with its own setting right after construction.
     */
    private boolean lazyUpdate = true;

    private class MenuHandler implements MenuListener
    {
        @Override
        public void menuCanceled(MenuEvent e) {
        }
        @Override
        public void menuDeselected(MenuEvent e) {
        }
        @Override
        public void menuSelected(MenuEvent e) {
            // Rebuilding happens just before the menu's popup shows, so its contents are current
            // when they become visible.
            if (needUpdate()) {
                update();
            }
        }
    }

    private MenuFactory menuFactory;
    private final BindingProvider provider;
    private final MenuHandler menuHandler;

    /**
     * True from a content change until the next update completes.
     */
    private boolean dirty;
    

    MenuController(ItemGroup group, ItemControllerFactory factory,
            BindingProvider provider, MenuFactory menuFactory) {
        super(group,factory);
        this.provider = provider;
        this.menuFactory = menuFactory;
        menuHandler = new MenuHandler();
    }
    
    @Override
    protected JMenu createContainer() {
        return menuFactory.createMenu();
    }
    
    @Override
    protected void initContainer(JMenu container) {
        // The action is bound before the listener is added, so the menu shows its action's state
        // before it can be opened.
        provider.bind(container);
        container.addMenuListener(menuHandler);
    }
    
    @Override
    protected void contentChanged() {
        // The old entries are removed at once, so in lazy mode the menu stays empty until it is
        // next opened.
        getContainer().removeAll();

        dirty = true;
        
        if (isLazyUpdate()) {
            //menu content will be rebuilt when it is opened
            return;
        }
        update();
        
    }
    
    private void update() {
        contentChangedImpl();
        if (!isLazyUpdate()) {
            // Only in eager mode: a menu holding only separators, for example, is hidden. In lazy
            // mode the menu stays visible even if every entry is hidden.
            getContainer().setVisible(hasVisibleMenuComponent() || hasVisibleDynamicItem());
        }
        dirty = false;

    }
    
    @Override
    protected void fillContainer(MenuItemController controller) {
        controller.fill(getContainer());
    }
    
    private boolean hasVisibleMenuComponent() {
        return hasVisibleComponent(getContainer());
    }
    
    /**
     * Stops at the first visible entry that is not a separator. For entries [separator, hidden
     * item] the result is false.
     */
    private static boolean hasVisibleComponent(JMenu menu) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            if (isValidVisibleComponent(menu.getMenuComponent(i))) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isValidVisibleComponent(Component component) {
        return component.isVisible() && !(component instanceof JSeparator);
    }
    
    /**
     * All three fill variants add the same JMenu, and an AWT component has one parent, so filling
     * a second parent moves the menu.
     */
    @Override
    public void fill(JMenu parent) {
        parent.add(getContainer());
    }
    
    @Override
    public void fill(JMenuBar menuBar) {
        menuBar.add(getContainer());
    }
    
    @Override
    public void fill(JPopupMenu popup) {
        popup.add(getContainer());
    }
    
    /**
     * A submenu itself is never reported as dynamic.
     */
    @Override
    public boolean isDynamic() {
        return false;
    }
    
    @SuppressWarnings("deprecation")
    private boolean needUpdate() {
        return hasVisibleDynamicItem() || dirty;
    }

    @Override
    public void dispose() {
        // The listener and binding are removed only if the menu was created, because getContainer
        // is only called when one exists.
        if (hasComponent()) {
            getContainer().removeMenuListener(menuHandler);
            provider.release(getContainer());
        }
        super.dispose();
    }
    
    @Override
    protected MenuItemController createController(Item command) {
        return createMenuController(command);
    }

    void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
    }
    
    MenuFactory getMenuFactory() {
        return menuFactory;
    }

    void setLazyUpdate(boolean lazyUpdate) {
        this.lazyUpdate = lazyUpdate;
    }
    
    boolean isLazyUpdate() {
        return lazyUpdate;
    }
    
    

}
