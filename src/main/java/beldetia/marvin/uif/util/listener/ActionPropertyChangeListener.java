/*
 * Weak property listener whose source is a Swing Action. It hands subclasses the source already
 * cast to Action and detaches by calling removePropertyChangeListener directly rather than through
 * reflection.
 */
package beldetia.marvin.uif.util.listener;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

public abstract class ActionPropertyChangeListener extends WeakPropertyChangeListener {

    protected ActionPropertyChangeListener(Object c, Action a) {
        super(c, a);
    }

    protected void propertyChanged(Object target, Object source, PropertyChangeEvent e) {
        actionPropertyChanged(target, (Action)source, e);
    }

    protected abstract void actionPropertyChanged(Object target, Action source, PropertyChangeEvent e);

    public void removeListener() {
        final Action source = (Action)getSource();
        if (source != null) {
            source.removePropertyChangeListener(this);
        }
    }
}
