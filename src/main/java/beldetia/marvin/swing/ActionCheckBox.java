package beldetia.marvin.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBox;

/**
 * A check box designed to be used with an action: it shows the action's name, mirrors its
 * "selected" and "enabled" values and performs the action when clicked.
 */
public class ActionCheckBox extends JCheckBox implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;
    private final transient Action action;

    public ActionCheckBox(Action action) {
        super((String) action.getValue(Action.NAME));
        this.action = action;
        setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
        setSelected(Boolean.TRUE.equals(action.getValue("selected")));
        setEnabled(action.isEnabled());
        addActionListener(action);
        action.addPropertyChangeListener(this);
    }

    /**
     * Detaches the check box from its action, so the action no longer keeps it.
     */
    public void removeFromAction() {
        action.removePropertyChangeListener(this);
        removeActionListener(action);
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        String key = ev.getPropertyName();
        Object value = ev.getNewValue();
        if (Action.NAME.equals(key)) {
            setText((String) value);
        } else if ("selected".equals(key)) {
            setSelected(Boolean.TRUE.equals(value));
        } else if ("enabled".equals(key)) {
            setEnabled(Boolean.TRUE.equals(value));
        }
    }
}
