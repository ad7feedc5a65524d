/*
 * Weak item listener that forwards each ItemEvent to the three-argument callback only while the
 * target is still reachable. The source is passed as is and may be null.
 */
package beldetia.marvin.uif.util.listener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public abstract class WeakItemListener extends AbstractWeakListener implements ItemListener {

    protected WeakItemListener(Object target, Object source) {
        super(target, source, ItemListener.class);
    }

    protected abstract void itemStateChanged(Object target, Object source, ItemEvent e);
    
    public void itemStateChanged(ItemEvent e) {
        final Object target = getTarget();
        if (target != null) {
            itemStateChanged(target, getSource(), e);
        }
    }
}
