package beldetia.marvin.uif.shortcut;

import beldetia.marvin.uif.action.ActionRegistry;
import beldetia.marvin.uif.util.bean.Model;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The shortcut schemes of a module, one of them active. The active scheme's first keyboard
 * shortcut of each command is put on the command's action as its accelerator, and bound
 * components get the key bindings of the active scheme. Bound property: "active".
 */
public class ShortcutManager extends Model {

    private final ActionRegistry registry;
    private final Map<String, ShortcutScheme> schemes = new LinkedHashMap<String, ShortcutScheme>();
    private final PropertyChangeListener schemeHandler = e -> schemeChanged(e.getSource());
    private String active;
    private final Set<String> appliedCommands = new HashSet<String>();
    private final List<KeyStroke> boundKeys = new ArrayList<KeyStroke>();
    private InputMap boundMap;
    private JComponent component;
    private int condition;

    public ShortcutManager(ActionRegistry registry) {
        this.registry = registry;
    }

    public ShortcutScheme[] getShortcutSchemes() {
        return schemes.values().toArray(new ShortcutScheme[0]);
    }

    public ShortcutScheme getShortcutScheme(String id) {
        return schemes.get(id);
    }

    public boolean hasShortcutSchema(String id) {
        return schemes.containsKey(id);
    }

    public void addShortcutScheme(ShortcutScheme scheme) {
        ShortcutScheme old = schemes.put(scheme.getID(), scheme);
        if (old != null) {
            old.removePropertyChangeListener(schemeHandler);
        }
        scheme.addPropertyChangeListener(schemeHandler);
        if (active == null) {
            setActive(scheme.getID());
        }
    }

    /**
     * A scheme can be removed when it is editable, not active and no other scheme is based on it.
     */
    public boolean canRemove(ShortcutScheme scheme) {
        if (!scheme.isEditable() || scheme.getID().equals(active)) {
            return false;
        }
        for (ShortcutScheme s : schemes.values()) {
            if (s.getParent() == scheme) {
                return false;
            }
        }
        return true;
    }

    public void removeShortcutSchema(String id) {
        ShortcutScheme removed = schemes.remove(id);
        if (removed != null) {
            removed.removePropertyChangeListener(schemeHandler);
            if (id.equals(active)) {
                setActive(schemes.isEmpty() ? null : schemes.keySet().iterator().next());
            }
        }
    }

    public String getActive() {
        return active;
    }

    public ShortcutScheme getActiveScheme() {
        return active != null ? schemes.get(active) : null;
    }

    public void setActive(String id) {
        if (id != null && !schemes.containsKey(id)) {
            throw new IllegalArgumentException("Unknown shortcut scheme: " + id);
        }
        String old = active;
        ShortcutScheme oldScheme = getActiveScheme();
        active = id;
        if (oldScheme != null) {
            oldScheme.setActive(false);
        }
        if (getActiveScheme() != null) {
            getActiveScheme().setActive(true);
        }
        apply();
        firePropertyChange("active", old, id);
    }

    /**
     * Binds the key strokes of the active scheme in the component's input map of the given
     * condition, for example {@link JComponent#WHEN_IN_FOCUSED_WINDOW}.
     */
    public void bindComponent(JComponent component, int condition) {
        this.component = component;
        this.condition = condition;
        apply();
    }

    private void schemeChanged(Object scheme) {
        if (scheme == getActiveScheme()) {
            apply();
        }
    }

    private static KeyStroke getFirstKeyStroke(ShortcutScheme scheme, String commandID) {
        for (Shortcut shortcut : scheme.getShortcuts(commandID)) {
            if (shortcut instanceof KeyboardShortcut) {
                return ((KeyboardShortcut) shortcut).getKeyStroke();
            }
        }
        return null;
    }

    /**
     * Clears the accelerators and key bindings set before and sets those of the active scheme.
     */
    private void apply() {
        InputMap inputMap = component != null ? component.getInputMap(condition) : null;
        ActionMap actionMap = component != null ? component.getActionMap() : null;
        for (String commandID : appliedCommands) {
            Action action = registry.getAction(commandID);
            if (action != null) {
                action.putValue(Action.ACCELERATOR_KEY, null);
            }
        }
        appliedCommands.clear();
        if (boundMap != null) {
            for (KeyStroke key : boundKeys) {
                boundMap.remove(key);
            }
        }
        boundKeys.clear();
        boundMap = inputMap;
        ShortcutScheme scheme = getActiveScheme();
        if (scheme == null) {
            return;
        }
        for (String commandID : scheme.getCommandIDs()) {
            Action action = registry.getAction(commandID);
            if (action == null) {
                continue;
            }
            action.putValue(Action.ACCELERATOR_KEY, getFirstKeyStroke(scheme, commandID));
            appliedCommands.add(commandID);
            if (inputMap != null) {
                for (Shortcut shortcut : scheme.getShortcuts(commandID)) {
                    if (shortcut instanceof KeyboardShortcut) {
                        KeyStroke key = ((KeyboardShortcut) shortcut).getKeyStroke();
                        inputMap.put(key, commandID);
                        boundKeys.add(key);
                    }
                }
                actionMap.put(commandID, action);
            }
        }
    }
}
