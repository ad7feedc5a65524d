package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * An action shown as a submenu whose items are asked for each time the menu is filled.
 */
public interface DynamicMenuProvider {

    /**
     * @return the item actions; a null element stands for a separator
     */
    Action[] getMenuItems();
}
