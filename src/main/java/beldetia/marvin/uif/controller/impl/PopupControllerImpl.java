/*
 * Top-level controller that builds a JPopupMenu from an item group, with each child item becoming
 * a menu controller. The popup comes from the menu factory and gets this controller's popup
 * listener when it is created. Each time the popup is about to show, its content is rebuilt if it
 * has a visible dynamic item. With disposeOnClose, the controller disposes itself after the popup
 * hides.
 */
package beldetia.marvin.uif.controller.impl;

import beldetia.marvin.uif.controller.impl.binding.BindingManager;
import beldetia.marvin.uif.controller.support.ItemControllerFactory;
import beldetia.marvin.uif.controller.support.MenuItemController;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupControllerImpl extends AbstractTopLevelController<MenuItemController, JPopupMenu>
{
    private final PopupMenuListener listener;
    private final boolean disposeOnClose;

    PopupControllerImpl(ItemGroup group, BindingManager manager,
            ItemControllerFactory factory, boolean disposeOnClose) {
        super(group,factory, manager);
        listener = new PopupHandler();
        this.disposeOnClose = disposeOnClose;
        // Pushes the initial display options into the shared binding manager.
        updateBindings();
    }

    @Override
    public JPopupMenu getComponent() {
        return getContainer();
    }
    
    @Override
    protected JPopupMenu createContainer() {
        JPopupMenu result = getMenuFactory().createPopupMenu();
        result.addPopupMenuListener(listener);
        return result;
    }
    

    @Override
    protected void fillContainer(MenuItemController controller) {
        controller.fill(getComponent());
    }

    @Override
    protected MenuItemController createController(Item command) {
        return createMenuController(command);
    }
    
    @SuppressWarnings("deprecation")
    private boolean needUpdate() {
        // Unlike MenuController there is no dirty flag; only visible dynamic items trigger a
        // rebuild.
        return hasVisibleDynamicItem();
    }

    private class PopupHandler implements PopupMenuListener
    {

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            
            
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            if (disposeOnClose) {
                // Deferred with invokeLater so disposal runs after Swing has finished hiding the
                // popup and notifying the other listeners of this event.
                SwingUtilities.invokeLater(PopupControllerImpl.this::dispose);
            }
            
        }
        
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            if (needUpdate()) {
                contentChanged();
            }
        }
    }
    
    @Override
    public void dispose() {
        if (hasComponent()) {
            // Detaches the listener only if the popup was created, before the base class disposes
            // it.
            getComponent().removePopupMenuListener(listener);
        }
        super.dispose();
    }
    
   

}
