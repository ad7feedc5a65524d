package beldetia.marvin.uif.module.support;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GUI registry keeping its popups and toolbars by ID in insertion order. Bound properties:
 * "displayName", "useLargeIcons", "menuBar", "popups" and "toolBars".
 */
public class DefaultGUIRegistry extends Model implements GUIRegistry, Externalizable {

    private static final long serialVersionUID = 1;
    private String id;
    private String displayName;
    private boolean largeIcons;
    private ItemGroup menuBar;
    private LinkedHashMap<String, ItemGroup> popups;
    private LinkedHashMap<String, ToolBarGroup> toolBars;

    public DefaultGUIRegistry() {
        this(null);
    }

    public DefaultGUIRegistry(String id) {
        this(id, null);
    }

    public DefaultGUIRegistry(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
        this.popups = new LinkedHashMap<String, ItemGroup>();
        this.toolBars = new LinkedHashMap<String, ToolBarGroup>();
    }

    /**
     * A registry holding the menu bar, toolbars and popups of another one (not copies).
     */
    public DefaultGUIRegistry(String id, String displayName, GUIRegistry base) {
        this(id, displayName);
        largeIcons = base.getUseLargeIcons();
        menuBar = base.getMenuBar();
        for (String toolBarID : base.getToolBarIDs()) {
            toolBars.put(toolBarID, base.getToolBar(toolBarID));
        }
        for (String popupID : base.getPopupIDs()) {
            popups.put(popupID, base.getPopup(popupID));
        }
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        String old = displayName;
        displayName = name;
        firePropertyChange("displayName", old, name);
    }

    @Override
    public boolean getUseLargeIcons() {
        return largeIcons;
    }

    @Override
    public void setUseLargeIcons(boolean largeIcons) {
        boolean old = this.largeIcons;
        this.largeIcons = largeIcons;
        firePropertyChange("useLargeIcons", old, largeIcons);
    }

    @Override
    public ItemGroup getMenuBar() {
        return menuBar;
    }

    @Override
    public void setMenuBar(ItemGroup menuBar) {
        ItemGroup old = this.menuBar;
        this.menuBar = menuBar;
        firePropertyChange("menuBar", old, menuBar);
    }

    @Override
    public ItemGroup getPopup(String id) {
        return popups.get(id);
    }

    @Override
    public String[] getPopupIDs() {
        return popups.keySet().toArray(new String[0]);
    }

    @Override
    public void addPopup(ItemGroup popup) {
        popups.put(popup.getID(), popup);
        firePropertyChange("popups", null, popup);
    }

    @Override
    public void removePopup(String id) {
        ItemGroup old = popups.remove(id);
        firePropertyChange("popups", old, null);
    }

    @Override
    public ToolBarGroup getToolBar(String id) {
        return toolBars.get(id);
    }

    @Override
    public String[] getToolBarIDs() {
        return toolBars.keySet().toArray(new String[0]);
    }

    @Override
    public void addToolBar(ToolBarGroup toolBar) {
        toolBars.put(toolBar.getID(), toolBar);
        firePropertyChange("toolBars", null, toolBar);
    }

    @Override
    public void removeToolBar(String id) {
        ToolBarGroup old = toolBars.remove(id);
        firePropertyChange("toolBars", old, null);
    }

    /**
     * A deep clone: the menu bar, popups and toolbars are cloned too.
     */
    @Override
    public DefaultGUIRegistry clone() {
        DefaultGUIRegistry result = (DefaultGUIRegistry) super.clone();
        result.menuBar = menuBar != null ? (ItemGroup) menuBar.clone() : null;
        result.popups = new LinkedHashMap<String, ItemGroup>();
        for (Map.Entry<String, ItemGroup> e : popups.entrySet()) {
            result.popups.put(e.getKey(), (ItemGroup) e.getValue().clone());
        }
        result.toolBars = new LinkedHashMap<String, ToolBarGroup>();
        for (Map.Entry<String, ToolBarGroup> e : toolBars.entrySet()) {
            result.toolBars.put(e.getKey(), (ToolBarGroup) e.getValue().clone());
        }
        return result;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DefaultGUIRegistry)) {
            return false;
        }
        DefaultGUIRegistry other = (DefaultGUIRegistry) obj;
        return Utils.equals(id, other.id) && Utils.equals(displayName, other.displayName)
                && largeIcons == other.largeIcons && Utils.equals(menuBar, other.menuBar)
                && popups.equals(other.popups) && toolBars.equals(other.toolBars);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = SerialUtils.readString(in);
        displayName = SerialUtils.readString(in);
        largeIcons = in.readBoolean();
        menuBar = (ItemGroup) SerialUtils.readObject(in);
        popups = new LinkedHashMap<String, ItemGroup>();
        for (ItemGroup popup : SerialUtils.readList(in, ItemGroup.class)) {
            popups.put(popup.getID(), popup);
        }
        toolBars = new LinkedHashMap<String, ToolBarGroup>();
        for (ToolBarGroup toolBar : SerialUtils.readList(in, ToolBarGroup.class)) {
            toolBars.put(toolBar.getID(), toolBar);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, displayName);
        out.writeBoolean(largeIcons);
        SerialUtils.writeObject(out, menuBar);
        SerialUtils.writeCollection(out, popups.values());
        SerialUtils.writeCollection(out, toolBars.values());
    }
}
