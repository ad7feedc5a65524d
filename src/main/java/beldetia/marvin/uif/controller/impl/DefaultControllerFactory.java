/*
 * Builds menu and toolbar item controllers from an item model, looking up each item's Action in an
 * ActionRegistry by the item's ID. Separators become SeparatorControllers and groups become
 * MenuControllers. Leaf items are passed to an ItemFactory that shares this factory's
 * BindingManager and button and menu factories. Leaf items without a registered action produce
 * null, but a group without one still gets a menu, backed by a placeholder action that carries the
 * item ID. The factory also passes registry add and remove events on to FactoryListeners, and is
 * subscribed to the registry only while at least one FactoryListener is registered.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.action.support.WeakRegistryListener;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.DefaultButtonFactory;
import beldetia.marvin.uif.component.DefaultMenuFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.impl.item.ItemFactory;
import beldetia.marvin.uif.controller.support.FactoryListener;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.controller.support.SeparatorController;
import beldetia.marvin.uif.controller.support.ToolBarItemController;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.swing.NullAction;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * The default implementation of {@link ItemControllerFactory}.
 *
 */
public class DefaultControllerFactory implements ItemControllerFactory,
        RegistryListener
{
    
    private final ItemFactory factory;
    
    private final BindingManager manager;
    private final ActionRegistry registry;
    private MenuFactory menuFactory;
    private ButtonFactory buttonFactory;

    private final RegistryListener listener;

    private final EventListenerList listenerList;

    /**
     * Copied into each MenuController at creation, so changing it later does not affect menus that
     * already exist.
     */
    private boolean lazyMenus = true;
    
    /**
     * Creates a new {@code DefaultControllerFactory}.
     * 
     * @param registry An {@code ActionRegistry} to use in the {@code BindingManager}
     * @param faceName The name of the current face.
     */
    public DefaultControllerFactory(ActionRegistry registry, String faceName) {
        // Uses the shared singleton button and menu factories.
        this(registry, faceName, DefaultButtonFactory.getInstance(), DefaultMenuFactory.getInstance());
        
    }
    
    public DefaultControllerFactory(ActionRegistry registry, String faceName, ButtonFactory buttonFactory, MenuFactory menuFactory) {
        this.registry = registry;
        this.menuFactory = menuFactory;
        this.buttonFactory = buttonFactory;
        
        // One BindingManager per factory. It is given to ItemFactory and to every MenuController's
        // binding provider, so display settings pushed into it reach all of them.
        this.manager = new BindingManager(registry, faceName);
        this.factory = new ItemFactory(manager, menuFactory, buttonFactory);

        listenerList = new EventListenerList();
        // The wrapper, not this object, is the one added to and removed from the registry.
        // Creating it does not subscribe it; addFactoryListener does that.
        listener = new WeakRegistryListener(this, registry);
    }

    /**
     * The placeholder NullAction takes the item's ID as its action command, so a group with no
     * registered action still gets a bound menu.
     */
    private Action createDummy(Item command) {
        Action result = new NullAction(null);
        result.putValue(Action.ACTION_COMMAND_KEY, command.getID());
        return result;
    }

    public BindingManager getBindingManager() {
        return manager;
    }
    
    @Override
    public MenuItemController createMenuController(Item command) {
        // The separator check comes first, so an item that is a separator is never treated as a
        // group.
        if (command.isSeparator()) {
            return new SeparatorController();
        } else if (command instanceof ItemGroup) {
            return createMenu(command);
        } else {
            return createMenuItem(command);
        }
    }
    
    /**
     * Returns null when the registry has no action for the item's ID; callers must handle a
     * missing controller.
     */
    private MenuItemController createMenuItem(Item command) {
        Action action = registry.getAction(command.getID());
        if (null == action) {
            return null;
        }
        return factory.createController(action,command.getDisplayProperties());
    }
    
   

    private MenuController createMenu(Item command) {
        ItemGroup group = (ItemGroup)command;

        Action action = registry.getAction(command.getID());

        if (null == action) {
            action = createDummy(command);
        }
        
        // Passing this factory lets the MenuController create its child controllers through
        // createMenuController, so nested groups are built recursively.
        MenuController result = new MenuController(group, this,
                createBindingProvider(command.getDisplayProperties(), action),
                menuFactory);
        
        result.setLazyUpdate(lazyMenus);
        return result;
    }

    private BindingProvider createBindingProvider(DisplayProperties properties, Action action) {
        return manager.createProvider(action,properties);
    }

    @Override
    public ToolBarItemController createToolBarController(Item command) {
        // Toolbars have no group case; a group item is looked up like any other action.
        if (command.isSeparator()) {
            return new SeparatorController();
        }
        Action action = registry.getAction(command.getID());
        if (null != action) {
            return factory.createToolBarController(action,command.getDisplayProperties());
        }
        return null;
    }
    
    public void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
        reconfigureFactory();
    }
    
    public void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
        reconfigureFactory();
    }
    
    /**
     * Both factories are pushed each time, whichever one changed.
     */
    private void reconfigureFactory() {
        factory.setButtonFactory(buttonFactory);
        factory.setMenuFactory(menuFactory);
    }
    
    private void fireFactoryChanged(String itemID) {
        // getListeners returns a fresh array, so listeners added or removed during dispatch do not
        // affect the current round.
        FactoryListener[] listeners = listenerList.getListeners(FactoryListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].controllerChanged(itemID);
        }
    }

    /**
     * Returns whether the menu controllers created by this factory use lazy updates.
     * 
     * @return If the {@link MenuController}s created by this factory can use lazy menu updates.
     */
    public boolean getUseLazyMenus() {
        return lazyMenus;
    }

    /**
     * Sets whether the menu controllers created by this factory use lazy updates.
     * 
     * @param lazyMenus If the {@link MenuController}s created by this factory can use lazy menu updates.
     */
    public void setUseLazyMenus(boolean lazyMenus) {
        this.lazyMenus = lazyMenus;
        
    }

    /**
     * The count is 1 only after the first listener is added, which subscribes the registry
     * listener once. Adding the same listener twice stores it twice but does not subscribe twice.
     */
    @Override
    public synchronized void addFactoryListener(FactoryListener listener) {
        listenerList.add(FactoryListener.class, listener);
        
        if (listenerList.getListenerCount(FactoryListener.class) == 1) {
            registry.addRegistryListener(this.listener);
        }
    }
    
    @Override
    public synchronized void removeFactoryListener(FactoryListener listener) {
        listenerList.remove(FactoryListener.class, listener);
        // Removing the last listener unsubscribes from the registry. A remove that leaves the
        // count at zero calls removeRegistryListener again.
        if (listenerList.getListenerCount(FactoryListener.class) == 0) {
            registry.removeRegistryListener(this.listener);
        }

    }
    
    @Override
    public void actionRegistered(RegistryEvent e) {
        // Registration and removal are both reported as a change to the controller for that action
        // ID.
        fireFactoryChanged(e.getActionID());
    }
    
    @Override
    public void actionRemoved(RegistryEvent e) {
        fireFactoryChanged(e.getActionID());
    }


    

}
