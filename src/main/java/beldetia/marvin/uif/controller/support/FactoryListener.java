package beldetia.marvin.uif.controller.support;

import java.util.EventListener;

/**
 * Hears that the controller an item factory makes for an item ID has changed.
 */
public interface FactoryListener extends EventListener {

    void controllerChanged(String itemID);
}
