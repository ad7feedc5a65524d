/*
 * Describes one add step of a GUI configuration: a list of items plus a target path, applied to a
 * GUIRegistry. apply picks the target from the path. The empty path sets the menu bar, and the
 * popup and toolbar paths register top-level groups. Any other path is resolved through
 * MenuPathHelper to a group, which receives the items at its start or its end depending on the
 * anchor.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class AddConfigurationEntry implements ConfigurationEntry, Externalizable {

    private static final long serialVersionUID = 0L;

    public static final String ANCHOR_START_VALUE = "start";
    public static final String ANCHOR_END_VALUE = "end";

    private String path;
    /**
     * Null after the no-arg constructor until readExternal fills it.
     */
    private List<Item> items;
    /**
     * Only "start" prepends; null, "end" and any other value append.
     */
    private String anchor;

    public AddConfigurationEntry() {
    }

    public AddConfigurationEntry(String path, String anchor) {
        this(path, new ArrayList<Item>(), anchor);
    }

    public AddConfigurationEntry(String path, List<Item> items) {
        this(path, items, null);
    }

    /**
     * The list is copied, so later changes to the caller's list do not affect this entry.
     */
    public AddConfigurationEntry(String path, List<Item> items, String anchor) {
        this.path = path;
        this.items = new ArrayList<Item>(items);
        this.anchor = anchor;
    }

    @Override
    public void apply(GUIRegistry registry) {
        // An empty entry is reported and ignored, which also keeps setMenuBar from reading a
        // missing first item.
        if (items.isEmpty()) {
            System.err.println("Empty <add> configuration entry for.");
            return;
        }

        if (path.isEmpty()) {
            setMenuBar(registry);

        } else if (MenuPathHelper.POPUP_PATH.equals(path)) {
            addPopups(registry);

        } else if (MenuPathHelper.TOOLBAR_PATH.equals(path)) {
            addToolBars(registry);

        } else {
            // An unresolved path or a target that is not a group yields null, and addToGroup then
            // does nothing.
            addToGroup(MenuPathHelper.findGroup(registry, path));
        }
    }

    public String getPath() {
        return path;
    }

    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void addAll(Collection<Item> items) {
        this.items.addAll(items);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public String getAnchor() {
        return anchor;
    }

    /**
     * Inserts at consecutive positions so the items keep their order. For example, with 3 existing
     * items and 2 new ones, append puts them at 3 and 4, while "start" puts them at 0 and 1.
     */
    private void addToGroup(ItemGroup group) {
        if (group == null) {
            return;
        }
        int pos = isAppend() ? group.getItemCount() : 0;
        for (int i = 0; i < items.size(); i++) {
            group.add(items.get(i), pos + i);
        }
    }

    /**
     * Items that are not ItemGroups are skipped; addToolBars does the same for items that are not
     * ToolBarGroups.
     */
    private void addPopups(GUIRegistry registry) {
        for (Iterator<Item> it = items.iterator(); it.hasNext();) {
            Item item = it.next();
            if (item instanceof ItemGroup) {
                registry.addPopup((ItemGroup)item);
            }
        }
    }

    private void addToolBars(GUIRegistry registry) {
        for (Iterator<Item> it = items.iterator(); it.hasNext();) {
            Item item = it.next();
            if (item instanceof ToolBarGroup) {
                registry.addToolBar((ToolBarGroup)item);
            }
        }
    }

    /**
     * Only the first item is used. Further items are ignored, as is a first item that is not an
     * ItemGroup.
     */
    private void setMenuBar(GUIRegistry registry) {
        Item item = items.get(0);
        if (item instanceof ItemGroup) {
            registry.setMenuBar((ItemGroup)item);
        }
    }

    private boolean isAppend() {
        return !ANCHOR_START_VALUE.equals(anchor);
    }

    /**
     * Hashes the path alone. Equal entries have equal paths, so this agrees with equals.
     */
    @Override
    public int hashCode() {
        return (path != null) ? path.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AddConfigurationEntry)) {
            return false;
        }
        AddConfigurationEntry other = (AddConfigurationEntry)obj;
        return Objects.equals(path, other.path) && 
                Objects.equals(anchor, other.anchor) &&
                Objects.equals(items, other.items);
    }

    /**
     * Reads path, anchor and items in the order writeExternal writes them.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        path = SerialUtils.readString(in);
        anchor = SerialUtils.readString(in);
        items = SerialUtils.readList(in, Item.class);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, path);
        SerialUtils.writeString(out, anchor);
        SerialUtils.writeCollection(out, items);
    }
}
