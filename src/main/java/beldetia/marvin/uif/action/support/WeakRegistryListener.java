package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.action.RegistryEvent;
import beldetia.marvin.uif.action.RegistryListener;
import beldetia.marvin.uif.util.listener.AbstractWeakListener;

/**
 * Registry listener holding its target weakly: events are passed on while the target lives.
 */
public class WeakRegistryListener extends AbstractWeakListener implements RegistryListener {

    public WeakRegistryListener(RegistryListener target, ActionRegistry source) {
        super(target, source, RegistryListener.class);
    }

    @Override
    public void actionRegistered(RegistryEvent e) {
        RegistryListener target = (RegistryListener) getTarget();
        if (target != null) {
            target.actionRegistered(e);
        }
    }

    @Override
    public void actionRemoved(RegistryEvent e) {
        RegistryListener target = (RegistryListener) getTarget();
        if (target != null) {
            target.actionRemoved(e);
        }
    }
}
