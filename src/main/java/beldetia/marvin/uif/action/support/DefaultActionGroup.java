package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionGroup;
import beldetia.marvin.uif.action.ActionRegistry;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * An action group whose members are registry actions named by ID. Performing the group performs
 * its default action; a member that becomes selected becomes the default. A null or unknown ID
 * gives a separator.
 */
public class DefaultActionGroup extends AbstractExtendedAction implements ActionGroup {

    private static final long serialVersionUID = 1L;
    private transient ActionRegistry registry;
    private String defaultID;
    private String[] ids = new String[0];
    private transient Action[] actions;
    private transient Action defaultAction;
    private final transient PropertyChangeListener selectionHandler = this::memberChanged;

    public DefaultActionGroup() {
        super();
    }

    /**
     * Sets the members; the actions are looked up in the registry when first asked for.
     */
    public void init(ActionRegistry registry, String defaultID, String[] ids) {
        this.registry = registry;
        this.defaultID = defaultID;
        this.ids = ids != null ? ids.clone() : new String[0];
        Action[] old = actions;
        if (old != null) {
            for (Action a : old) {
                if (a != null) {
                    a.removePropertyChangeListener(selectionHandler);
                }
            }
        }
        actions = null;
        defaultAction = null;
        firePropertyChange("actions", old, null);
    }

    @Override
    public Action[] getActions() {
        if (actions == null) {
            actions = new Action[ids.length];
            for (int i = 0; i < ids.length; i++) {
                actions[i] = (ids[i] != null && registry != null) ? registry.getAction(ids[i]) : null;
                if (actions[i] != null) {
                    actions[i].addPropertyChangeListener(selectionHandler);
                }
            }
        }
        return actions.clone();
    }

    @Override
    public Action getDefaultAction() {
        if (defaultAction == null && defaultID != null && registry != null) {
            getActions();
            defaultAction = registry.getAction(defaultID);
        }
        return defaultAction;
    }

    public void setDefaultAction(Action action) {
        Action old = getDefaultAction();
        if (old != action) {
            defaultAction = action;
            firePropertyChange("defaultAction", old, action);
        }
    }

    private void memberChanged(PropertyChangeEvent e) {
        Action source = (Action) e.getSource();
        String key = AbstractExtendedAction.getSelectionKey(source);
        if (key.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
            setDefaultAction(source);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Action action = getDefaultAction();
        if (action != null && action.isEnabled()) {
            action.actionPerformed(e);
        }
    }
}
