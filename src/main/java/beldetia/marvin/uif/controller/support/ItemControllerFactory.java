package beldetia.marvin.uif.controller.support;

import beldetia.marvin.uif.model.Item;

/**
 * Makes the controllers of the items of groups.
 */
public interface ItemControllerFactory {

    /**
     * @return the controller, or null when the item's action is unknown
     */
    MenuItemController createMenuController(Item item);

    /**
     * @return the controller, or null when the item's action is unknown
     */
    ToolBarItemController createToolBarController(Item item);

    void addFactoryListener(FactoryListener listener);

    void removeFactoryListener(FactoryListener listener);
}
