/*
 * Top-level controller that builds a JMenuBar from an item group, turning each child item into a
 * menu controller that adds itself to the bar. The bar comes from the controller's menu factory,
 * so that factory must be set before the container is first created.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

import javax.swing.JMenuBar;

class MenuBarControllerImpl extends AbstractTopLevelController<MenuItemController, JMenuBar>
{

    MenuBarControllerImpl(ItemGroup group, BindingManager manager, ItemControllerFactory factory) {
        super(group, factory, manager);
        // Pushes the initial display options into the shared binding manager once the base setup
        // is complete.
        updateBindings();
    }

    @Override
    public JMenuBar getComponent() {
        return getContainer();
    }
    
    @Override
    protected JMenuBar createContainer() {
        return getMenuFactory().createMenuBar();
    }
    
    @Override
    protected void fillContainer(MenuItemController controller) {
        controller.fill(getComponent());
    }

    @Override
    protected MenuItemController createController(Item command) {
        return createMenuController(command);
    }

}
