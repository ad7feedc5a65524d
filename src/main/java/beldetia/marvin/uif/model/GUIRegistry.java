package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.PublicCloneable;

/**
 * One named layout of a module's GUI: its menu bar, popups and toolbars, each an item group
 * naming actions by ID.
 */
public interface GUIRegistry extends PublicCloneable<GUIRegistry> {

    String getID();

    String getDisplayName();

    void setDisplayName(String name);

    boolean getUseLargeIcons();

    void setUseLargeIcons(boolean largeIcons);

    ItemGroup getMenuBar();

    void setMenuBar(ItemGroup menuBar);

    ItemGroup getPopup(String id);

    String[] getPopupIDs();

    /**
     * Adds a popup, replacing the one with the same ID.
     */
    void addPopup(ItemGroup popup);

    void removePopup(String id);

    ToolBarGroup getToolBar(String id);

    String[] getToolBarIDs();

    /**
     * Adds a toolbar, replacing the one with the same ID.
     */
    void addToolBar(ToolBarGroup toolBar);

    void removeToolBar(String id);
}
