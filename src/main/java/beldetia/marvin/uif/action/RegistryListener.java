package beldetia.marvin.uif.action;

import java.util.EventListener;

/**
 * Hears of actions registered in and removed from an {@link ActionRegistry}.
 */
public interface RegistryListener extends EventListener {

    void actionRegistered(RegistryEvent e);

    void actionRemoved(RegistryEvent e);
}
