/*
 * Undoes the menu items built by ToggleButtonActionGroup.addTo once their menu goes away, by
 * calling removeFromAction on each one. The constructor walks up from the menu to the top of its
 * hierarchy. If it reaches a JMenuBar, it listens on the bar and on the menu's parent for removal
 * of the top menu. Otherwise it listens on the top popup menu for the first time it closes. Either
 * event runs the cleanup and then unregisters this listener.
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

class ToggleButtonActionGroupCleanUp 
   implements PopupMenuListener, ContainerListener
{
    private JPopupMenu topPopup = (JPopupMenu)null;
    private JMenu topMenu = (JMenu)null;
    private Container menuParent = (Container)null;
    private Container menuBar = (Container)null;
    private final ActionRadioButtonMenuItem[] menuItems;

    /**
     * The walk starts at a JMenu, so topPopup is set on the first step and is never null when the
     * popup listener is added below.
     */
    ToggleButtonActionGroupCleanUp(JMenu menu, ActionRadioButtonMenuItem[] mis) {
        menuItems = mis;
        //Cleanup happens at the top of the menu hierarchy, which is the
        //top popup menu or the top menu in the menubar.
        Component parent = menu;
        JMenu invoker = null;
        while (parent != null) {
            if (parent instanceof JPopupMenu) {
                topPopup = (JPopupMenu)parent;
                // A popup leads up to its invoker; when that invoker is a JMenu, it is remembered
                // as the current top menu.
                parent = topPopup.getInvoker();
                if (parent instanceof JMenu) {
                    invoker = (JMenu)parent;
                }
            } else if (parent instanceof JMenu) {
                invoker = (JMenu)parent;
                topPopup = invoker.getPopupMenu();
                parent = parent.getParent();
            } else if (parent instanceof JMenuBar) {
                menuBar = (JMenuBar)parent;
                // The last JMenu seen before the bar is the one placed directly in the bar, and
                // its removal is watched for.
                topMenu = invoker;
                menuParent = menu.getParent();
                if (menuParent != null) {
                    menuParent.addContainerListener(this);
                }
                menuBar.addContainerListener(this);
                return;
            } else {
                parent = parent.getParent();
            }
        }
        topPopup.addPopupMenuListener(this);
    }
    
    public void componentAdded(ContainerEvent e) {}
    
    public void componentRemoved(ContainerEvent e) {
        // Only removal of the top menu triggers cleanup; the same event from either watched
        // container lands here.
        if (e.getChild() == topMenu) {
            cleanup();
            if (menuParent != null) {
                menuParent.removeContainerListener(this);
            }
            if (menuBar != null) {
                menuBar.removeContainerListener(this);
            }
        }
    }
    
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
    
    /**
     * Runs once: after the first close of the top popup, cleanup runs and the listener removes
     * itself.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        cleanup();
        topPopup.removePopupMenuListener(this);
    }
    
    private void cleanup() {
        for (int i = 0; i < menuItems.length; ++i) {
            menuItems[i].removeFromAction();
        }
    }
    
    public void popupMenuCanceled(PopupMenuEvent e) {}
}
