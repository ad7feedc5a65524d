/*
 * Captures the shortcut setup of a ShortcutManager as plain data and applies it back later. The
 * manager constructor records every scheme and each overridden keyboard shortcut, and add merges
 * in another snapshot. installShortcuts replays schemes first, then shortcuts, then the active
 * scheme, since shortcuts can only attach to schemes that already exist. Problems during install
 * are printed to standard error, and the entry at fault is skipped instead of stopping the
 * install.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.shortcut.Shortcut;
import beldetia.marvin.uif.shortcut.ShortcutManager;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.shortcut.ShortcutUtil;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.KeyStroke;

public class ShortcutsInfo implements Externalizable {

    private static final long serialVersionUID = 0L;

    /**
     * Kept in insertion order; installShortcuts walks both lists in that order.
     */
    private final List<SchemeInfo> schemes;
    private final List<ShortcutInfo> shortcuts;
    /**
     * ID of the active scheme. Null leaves the manager's active scheme unchanged on install.
     */
    private String active;

    /**
     * readExternal appends into these lists, so it relies on this constructor having created them.
     */
    public ShortcutsInfo() {
        this.schemes = new ArrayList<>(3);
        this.shortcuts = new ArrayList<>(10);
    }

    public ShortcutsInfo(ShortcutManager manager) {
        this();

        // All schemes are recorded before any shortcut, matching the order installShortcuts needs.
        ShortcutScheme[] schemes = manager.getShortcutSchemes();
        for (int i = 0; i < schemes.length; i++) {
            addScheme(new SchemeInfo(
                schemes[i].getID(),
                schemes[i].getParentID(),
                schemes[i].getName())
            );
        }

        for (int i = 0; i < schemes.length; i++) {
            // Only shortcuts the scheme overrides are saved, and of those only keyboard ones;
            // other Shortcut kinds are dropped.
            Shortcut[] shortcuts = schemes[i].getOverridenShortcuts();
            for (int j = 0; j < shortcuts.length; j++) {
                if (shortcuts[j] instanceof KeyboardShortcut) {
                    KeyboardShortcut shortcut = (KeyboardShortcut)shortcuts[j];
                    addShortcut(new ShortcutInfo(
                        ShortcutUtil.keyToString(shortcut.getKeyStroke()),
                        schemes[i].getCommandID(shortcuts[j]),
                        schemes[i].getID())
                    );
                }
            }
        }

        setActive(manager.getActive());
    }

    /**
     * Appends the other snapshot's schemes and shortcuts without removing duplicates. Its active
     * scheme is not copied.
     */
    public void add(ShortcutsInfo info) {
        SchemeInfo[] schemes = info.getSchemes();
        for (int i = 0; i < schemes.length; i++) {
            addScheme(schemes[i]);
        }
        ShortcutInfo[] shortcuts = info.getShortcuts();
        for (int i = 0; i < shortcuts.length; i++) {
            addShortcut(shortcuts[i]);
        }
    }

    /**
     * Returns a new array on each call, so changes to it do not reach the list.
     */
    public SchemeInfo[] getSchemes() {
        return schemes.toArray(new SchemeInfo[schemes.size()]);
    }

    public void addScheme(SchemeInfo info) {
        schemes.add(info);
    }

    public ShortcutInfo[] getShortcuts() {
        return shortcuts.toArray(new ShortcutInfo[shortcuts.size()]);
    }

    public void addShortcut(ShortcutInfo info) {
        shortcuts.add(info);
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Applies this snapshot to the manager in place. Nothing already in the manager is cleared
     * except schemes marked deleted.
     */
    public void installShortcuts(ShortcutManager manager) {
        for (SchemeInfo info : schemes) {
            if (info.isDeleted()) {
                manager.removeShortcutSchema(info.getId());

            } else {
                // A parent must already exist in the manager when its child is reached. A parent
                // that appears later in this list does not help, and the child is skipped.
                ShortcutScheme parentScheme = null;
                if (info.getParentID() != null) {
                    parentScheme = manager.getShortcutScheme(info.getParentID());
                    if (parentScheme == null) {
                        System.err.println("Missing parent scheme for " + info.getId());
                        continue;
                    }
                }

                // An existing scheme keeps its parent. Only its name is updated, and only when a
                // name was given.
                if (!manager.hasShortcutSchema(info.getId())) {
                    manager.addShortcutScheme(new ShortcutScheme(parentScheme, info.getId(), info.getDisplayName()));

                } else if (info.getDisplayName() != null) {
                    manager.getShortcutScheme(info.getId()).setName(info.getDisplayName());
                }
            }
        }

        for (ShortcutInfo info : shortcuts) {
            // Key strings that ShortcutUtil cannot parse yield null and are skipped.
            KeyStroke keyStroke = ShortcutUtil.stringToKey(info.getKeyStroke());
            if (keyStroke == null) {
                System.err.println("Invalid shortcut keystroke: " + info.getKeyStroke());
                continue;
            }
            ShortcutScheme scheme = manager.getShortcutScheme(info.getSchemeID());
            if (scheme == null) {
                System.err.println("Missing scheme " + info.getSchemeID() + " for key " +
                    info.getKeyStroke());
                continue;
            }
            scheme.addShortcut(info.getCommandID(), new KeyboardShortcut(keyStroke));
        }

        // Done last so the active scheme can be one created above.
        if (active != null){
            manager.setActive(active);
        }
    }

    /**
     * Hashes only the shortcut list, which equals also compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return shortcuts.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShortcutsInfo)) {
            return false;
        }
        ShortcutsInfo other = (ShortcutsInfo)obj;
        return shortcuts.equals(other.shortcuts) &&
                schemes.equals(other.schemes) &&
                Objects.equals(active, other.active);
    }

    /**
     * Layout is the active scheme, the scheme count, each scheme, the shortcut count, then each
     * shortcut. It must mirror writeExternal exactly.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        active = SerialUtils.readString(in);

        int schemeCount = in.readInt();
        for (int i = 0; i < schemeCount; i++) {
            SchemeInfo scheme = new SchemeInfo();
            scheme.readExternal(in);
            schemes.add(scheme);
        }

        int shortcutCount = in.readInt();
        for (int i = 0; i < shortcutCount; i++) {
            ShortcutInfo shortcut = new ShortcutInfo();
            shortcut.readExternal(in);
            shortcuts.add(shortcut);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, active);

        out.writeInt(schemes.size());
        for (SchemeInfo scheme : schemes) {
            scheme.writeExternal(out);
        }

        out.writeInt(shortcuts.size());
        for (ShortcutInfo shortcut : shortcuts) {
            shortcut.writeExternal(out);
        }
    }
}
