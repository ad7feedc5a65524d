/*
 * Detaches a menu item from its action once the menu that contains it goes away. The constructor
 * climbs from the item's container through popup invokers and menu parents. If it reaches a
 * JMenuBar, it watches the bar and the container's parent for removal of the topmost menu.
 * Otherwise it watches the top popup and cleans up when that popup is hidden. In either case
 * cleanup calls removeFromAction, and the listener then unregisters itself.
 */
package beldetia.marvin.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ActionMenuItemCleanUp implements PopupMenuListener, ContainerListener {
    private JPopupMenu topPopup = null;
    private JMenu topMenu = null;
    private Container menuParent = null;
    private Container menuBar = null;

    private final MActionComponent menuItem;

    ActionMenuItemCleanUp(final Container menu, final MActionComponent item) {
        this.menuItem = item;
        Component current = menu;
        Component parent = null;

        // Example: starting from submenu S's popup inside menu M on a bar, the walk visits invoker
        // S, S's parent (M's popup), invoker M and M's parent (the bar), so topMenu becomes M.
        while (current != null) {
            if (current instanceof JPopupMenu) {
                topPopup = (JPopupMenu)current;
                current = topPopup.getInvoker();
                if (current instanceof JMenu) {
                    parent = current;
                }

            } else if (current instanceof JMenu) {
                parent = current;
                topPopup = ((JMenu)parent).getPopupMenu();
                current = current.getParent();

            } else if (current instanceof JMenuBar) {
                menuBar = (JMenuBar)current;
                topMenu = (JMenu)parent;
                // The listener goes on the parent of the container passed in, not on the parent of
                // the top menu.
                if ((menuParent = menu.getParent()) != null) {
                    menuParent.addContainerListener(this);
                }
                menuBar.addContainerListener(this);
                return;
            } else {
                current = null;
            }
        }

        // top level popup w/o parent menu
        topPopup.addPopupMenuListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentAdded(final ContainerEvent ev) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentRemoved(final ContainerEvent ev) {
        // Only removal of the topmost menu triggers cleanup; every other added or removed
        // component is ignored.
        if (ev.getChild() == topMenu) {
            cleanup();

            if (menuParent != null) {
                menuParent.removeContainerListener(this);
            }
            if (menuBar != null) {
                menuBar.removeContainerListener(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void popupMenuWillBecomeVisible(final PopupMenuEvent ev) { }

    /**
     * {@inheritDoc}
     */
    @Override
    public void popupMenuWillBecomeInvisible(final PopupMenuEvent ev) {
        cleanup();
        topPopup.removePopupMenuListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void popupMenuCanceled(final PopupMenuEvent ev) { }

    private void cleanup() {
        menuItem.removeFromAction();
    }

}
