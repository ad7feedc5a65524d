/*
 * Weak property change listener whose final propertyChange forwards an event to propertyChanged
 * only when both target and source are still reachable, so subclasses never receive null for
 * either.
 */
package beldetia.marvin.uif.util.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class WeakPropertyChangeListener extends AbstractWeakListener implements PropertyChangeListener {

    protected WeakPropertyChangeListener(Object target, Object source) {
        super(target, source, PropertyChangeListener.class);
    }

    protected abstract void propertyChanged(Object target, Object source, PropertyChangeEvent e);

    public final void propertyChange(PropertyChangeEvent evt) {
        final Object target = getTarget();
        final Object source = getSource();
        if (target != null && source != null) {
            propertyChanged(target, source, evt);
        }
    }
}
