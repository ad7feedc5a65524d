/*
 * Resolves slash-separated paths to items in a GUIRegistry. The first segment picks the root.
 * "menubar" is followed by a path inside the menu bar, while "popup" and "toolbar" are followed by
 * the group's id and then a path inside that group. Each step splits off the segment before the
 * first slash and looks it up among the current group's items.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

class MenuPathHelper {

    public static final String ROOT_PATH = "";
    public static final String MENUBAR_PATH = "menubar";
    public static final String POPUP_PATH = "popup";
    public static final String TOOLBAR_PATH = "toolbar";

    private MenuPathHelper() {
    }

    public static boolean isMenubar(String path) {
        return MENUBAR_PATH.equals(path);
    }

    public static boolean isToolBar(String path) {
        return isTopLevelGroup(TOOLBAR_PATH, path);
    }

    public static boolean isPopup(String path) {
        return isTopLevelGroup(POPUP_PATH, path);
    }

    /**
     * True only for exactly two segments, such as "toolbar/main". "toolbar" alone has no
     * remainder, and "toolbar/main/x" has a third segment.
     */
    private static boolean isTopLevelGroup(String groupID, String path) {
        String id = getID(path);
        String remainder = getChildPath(path);
        return groupID.equals(id) && remainder != null && getChildPath(remainder) == null;
    }

    public static ItemGroup findGroup(GUIRegistry registry, String path) {
        Item result = findItem(registry, path);
        return result instanceof ItemGroup ? (ItemGroup)result : null;
    }

    /**
     * For example, "popup/edit/cut" gives id "popup" and subID "edit", and then "cut" is looked up
     * in that popup. "menubar/file" looks up "file" in the menu bar.
     */
    public static Item findItem(GUIRegistry registry, String path) {
        String id = getID(path);
        String remainder = getChildPath(path);
        if (id.equals(MENUBAR_PATH)) {
            return find(registry.getMenuBar(), remainder);

        } else {
            String subID = getID(remainder);
            if (id.equals(POPUP_PATH)) {
                return find(registry.getPopup(subID), getChildPath(remainder));
            
            } else if (id.equals(TOOLBAR_PATH)) {
                return find(registry.getToolBar(subID), getChildPath(remainder));

            } else {
                return null;
            }
        }
    }

    private static Item find(ItemGroup group, String path) {
        if (group == null) {
            return null;
        }

        // An empty rest, as left by a trailing slash, resolves to the group itself.
        if (path == null || path.isEmpty()) {
            return group;
        }

        String id = getID(path);
        String remainder = getChildPath(path);
        Item item = group.getItem(id);
        // On the last segment, returns whatever the group holds under that id, which may be null.
        if (remainder == null) {
            return item;

        } else if (item instanceof ItemGroup) {
            return find((ItemGroup)item, remainder);

        } else {
            return null;
        }
    }

    private static String getID(String path) {
        if (path == null) {
            return null;
        }

        int idx = path.indexOf('/');
        if (idx != -1) {
            return path.substring(0, idx);
        } else {
            return path;
        }
    }

    /**
     * Null when the path has no slash, which callers treat as having no further segments.
     */
    private static String getChildPath(String path) {
        if (path == null) {
            return null;
        }

        int idx = path.indexOf('/');
        if (idx != -1) {
            return path.substring(idx + 1);
        } else {
            return null;
        }
    }
}
