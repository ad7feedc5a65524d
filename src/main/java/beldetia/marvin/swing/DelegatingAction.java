package beldetia.marvin.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.EventListenerList;

/**
 * An action that hands its events on to its action listeners, in the order they were added,
 * with itself as the source.
 */
public class DelegatingAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final EventListenerList actionListeners = new EventListenerList();

    public DelegatingAction() {
        super();
    }

    public DelegatingAction(String cmd, String label) {
        super(label);
        putValue(Action.ACTION_COMMAND_KEY, cmd);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ActionListener[] listeners = actionListeners.getListeners(ActionListener.class);
        if (listeners.length == 0) {
            return;
        }
        String cmd = (String) getValue(Action.ACTION_COMMAND_KEY);
        ActionEvent event = new ActionEvent(this, e != null ? e.getID() : ActionEvent.ACTION_PERFORMED,
                cmd != null ? cmd : (e != null ? e.getActionCommand() : null),
                e != null ? e.getWhen() : System.currentTimeMillis(), e != null ? e.getModifiers() : 0);
        for (ActionListener l : listeners) {
            l.actionPerformed(event);
        }
    }
}
