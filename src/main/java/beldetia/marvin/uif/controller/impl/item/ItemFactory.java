/*
 * Chooses and creates the controller type for an action and wires the shared menu and button
 * factories into it. Menu controllers are picked in this order: custom menu item provider, dynamic
 * menu provider, radio toggle, other toggle, plain item. Toolbar controllers follow a similar
 * order, with action groups in place of dynamic providers. Binding providers come from the
 * BindingManager, either for a named face or for display properties.
 */
package beldetia.marvin.uif.controller.impl.item;

import beldetia.marvin.uif.action.ActionGroup;
import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.component.ButtonFactory;
import beldetia.marvin.uif.component.MenuFactory;
import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.impl.binding.BindingProvider;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.controller.support.SeparatorController;
import beldetia.marvin.uif.controller.support.ToolBarItemController;
import beldetia.marvin.uif.model.DisplayProperties;

import javax.swing.Action;

public class ItemFactory {
    /**
     * Each controller gets a copy of this reference when it is created, so a later
     * setButtonFactory or setMenuFactory affects only controllers made afterwards.
     */
    private ButtonFactory buttonFactory;
    private MenuFactory menuFactory;
    private final BindingManager manager;

    public ItemFactory(BindingManager manager, MenuFactory menuFactory, ButtonFactory buttonFactory) {
        this.manager = manager;
        this.menuFactory = menuFactory;
        this.buttonFactory = buttonFactory;
    }


    public MenuItemController createController(Action action, DisplayProperties properties) {
        // A null action stands for a separator in menus.
        if (action == null) {
            return new SeparatorController();
        }
        return createController(action, createProvider(action, properties));
    }

    public MenuItemController createController(Action action) {
        // The cast picks the DisplayProperties overload; a bare null would be ambiguous between
        // the String, DisplayProperties and BindingProvider versions.
        return createController(action, (DisplayProperties) null);
    }

    public MenuItemController createController(Action action, String faceName) {
        // Same as the DisplayProperties version, but the provider is built from a named face, as
        // ActionGroupToolbarController does with toolpopup.
        if (action == null) {
            return new SeparatorController();
        }
        return createController(action, createProvider(action, faceName));
    }

    public MenuItemController createController(Action action, BindingProvider provider) {
        return createControllerImpl(action, provider, true);
    }

    public MenuItemController createDynamicChildController(DynamicMenuProvider parent, Action action) {
        if (action == null) {
            return new SeparatorController();
        }
        // When a dynamic provider lists itself, handleDynamic is false. It then becomes an
        // ordinary item instead of another DynamicMenuItem that would fill from the same provider
        // again.
        return createControllerImpl(action, createProvider(action, (DisplayProperties) null), parent != action);
    }

    private MenuItemController createControllerImpl(Action action, BindingProvider provider, boolean handleDynamic) {
        AbstractMenuItemController result;
        // A custom menu item provider wins even if the action is also a dynamic provider.
        if (action instanceof ComponentProvider.MenuItemProvider) {
            result = new CustomMenuItemController((ComponentProvider.MenuItemProvider) action, provider);
        } else if (action instanceof DynamicMenuProvider && handleDynamic) {
            // DynamicMenuItem is not an AbstractItemController, so it is returned directly and
            // configure is skipped.
            return new DynamicMenuItem((DynamicMenuProvider) action, this);
        } else if (AbstractExtendedAction.isToggleAction(action)) {
            if (AbstractExtendedAction.isRadio(action)) {
                result = new RadioMenuController(provider);
            } else {
                result = new CheckBoxMenuController(provider);
            }
        } else {
            result = new DefaultMenuItemController(provider);
        }
        configure(result);
        return result;
    }


    public ToolBarItemController createToolBarController(Action action) {
        return createToolBarController(action, null);
    }

    public ToolBarItemController createToolBarController(Action action, DisplayProperties properties) {
        BindingProvider provider = createProvider(action, properties);
        AbstractToolBarItemController result;
        if (action instanceof ComponentProvider.ToolBarItemProvider) {
            result = new CustomToolBarItemController((ComponentProvider.ToolBarItemProvider) action, provider);
        } else if (action instanceof ActionGroup) {
            ActionGroup group = (ActionGroup) action;
            // A group is bound through its default action, or through the group itself when it has
            // none; the controller switches providers later if the default changes.
            Action defaultAction = group.getDefaultAction() != null ? group.getDefaultAction() : group;
            result = new ActionGroupToolbarController(createProvider(defaultAction), group, this);
        } else if (AbstractExtendedAction.isToggleAction(action)) {
            result = new ToggleItemController(provider);
        } else {
            result = new DefaultToolBarItemController(provider);
        }
        configure(result);
        return result;
    }


    public BindingProvider createProvider(Action action, String faceName) {
        return manager.createProvider(action, faceName);
    }

    public BindingProvider createProvider(Action action) {
        return createProvider(action, (DisplayProperties) null);
    }

    public BindingProvider createProvider(Action action, DisplayProperties properties) {
        return manager.createProvider(action, properties);
    }


    private void configure(AbstractItemController result) {
        result.setButtonFactory(buttonFactory);
        result.setMenuFactory(menuFactory);
    }

    public void setButtonFactory(ButtonFactory buttonFactory) {
        this.buttonFactory = buttonFactory;
    }

    public void setMenuFactory(MenuFactory menuFactory) {
        this.menuFactory = menuFactory;
    }
}
