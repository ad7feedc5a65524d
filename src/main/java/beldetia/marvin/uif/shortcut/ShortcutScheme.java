package beldetia.marvin.uif.shortcut;

import beldetia.marvin.uif.util.bean.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of shortcuts by command ID. A scheme based on a parent inherits the parent's
 * shortcuts for every command it does not override; only schemes with a parent can be edited.
 * Bound properties: "name", "active" and "shortcuts".
 */
public class ShortcutScheme extends Model {

    private final ShortcutScheme parent;
    private final String id;
    private String name;
    private boolean active;
    private final Map<String, List<Shortcut>> shortcuts = new LinkedHashMap<String, List<Shortcut>>();

    public ShortcutScheme(ShortcutScheme parent, String id, String name) {
        this.parent = parent;
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }

    public ShortcutScheme getParent() {
        return parent;
    }

    public String getParentID() {
        return parent != null ? parent.getID() : null;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        boolean old = this.active;
        this.active = active;
        firePropertyChange("active", old, active);
    }

    public boolean isEditable() {
        return parent != null;
    }

    /**
     * @return the shortcuts of the command, its own ones if it overrides them, else the parent's
     */
    public Shortcut[] getShortcuts(String commandID) {
        List<Shortcut> own = shortcuts.get(commandID);
        if (own != null) {
            return own.toArray(new Shortcut[0]);
        }
        return parent != null ? parent.getShortcuts(commandID) : new Shortcut[0];
    }

    /**
     * @return the IDs of the commands having a shortcut in this scheme or its parents
     */
    public String[] getCommandIDs() {
        List<String> result = new ArrayList<String>();
        if (parent != null) {
            result.addAll(Arrays.asList(parent.getCommandIDs()));
        }
        for (String commandID : shortcuts.keySet()) {
            if (!result.contains(commandID)) {
                result.add(commandID);
            }
        }
        result.removeIf(commandID -> getShortcuts(commandID).length == 0);
        return result.toArray(new String[0]);
    }

    /**
     * @return the command the shortcut invokes in this scheme, or null
     */
    public String getCommandID(Shortcut shortcut) {
        for (String commandID : getCommandIDs()) {
            if (Arrays.asList(getShortcuts(commandID)).contains(shortcut)) {
                return commandID;
            }
        }
        return null;
    }

    private List<Shortcut> getOwn(String commandID) {
        List<Shortcut> own = shortcuts.get(commandID);
        if (own == null) {
            own = new ArrayList<Shortcut>(Arrays.asList(getShortcuts(commandID)));
            shortcuts.put(commandID, own);
        }
        return own;
    }

    /**
     * Adds a shortcut to a command, taking it away from the command that had it before.
     */
    public void addShortcut(String commandID, Shortcut shortcut) {
        String previous = getCommandID(shortcut);
        if (commandID.equals(previous)) {
            return;
        }
        if (previous != null) {
            getOwn(previous).remove(shortcut);
        }
        getOwn(commandID).add(shortcut);
        firePropertyChange("shortcuts", null, commandID);
    }

    public void removeShortcut(Shortcut shortcut) {
        String commandID = getCommandID(shortcut);
        if (commandID != null) {
            getOwn(commandID).remove(shortcut);
            firePropertyChange("shortcuts", null, commandID);
        }
    }

    /**
     * @return the shortcuts this scheme sets itself, not inherited from its parent
     */
    public Shortcut[] getOverridenShortcuts() {
        List<Shortcut> result = new ArrayList<Shortcut>();
        for (List<Shortcut> own : shortcuts.values()) {
            result.addAll(own);
        }
        return result.toArray(new Shortcut[0]);
    }

    @Override
    public String toString() {
        return name != null ? name : id;
    }
}
