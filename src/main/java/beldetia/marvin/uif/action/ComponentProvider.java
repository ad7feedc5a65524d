package beldetia.marvin.uif.action;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Actions that make their own components instead of the default buttons and menu items.
 */
public interface ComponentProvider {

    /**
     * An action that makes its own menu item.
     */
    interface MenuItemProvider {

        JMenuItem getMenuItem();
    }

    /**
     * An action that makes its own toolbar component.
     */
    interface ToolBarItemProvider {

        JComponent getToolBarItem();
    }
}
