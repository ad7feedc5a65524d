/*
 * Derives a Configuration describing how a current registry differs from a default one. compare
 * records ID, display name and large-icon differences, then walks the menu bar, every toolbar and
 * every popup, matching items by ID in both trees. For each pair it emits a remove entry, an add
 * entry, or a modify entry for changed properties, and it recurses into groups. Child entries of a
 * group collect in a nested Configuration, with an order entry added if the children were
 * rearranged.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.Styled;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class RegistryComparator {
    
    private final GUIRegistry defaultRegistry;
    private final GUIRegistry registry;

    public RegistryComparator(final GUIRegistry defaultRegistry, final GUIRegistry registry) {
        this.defaultRegistry = defaultRegistry;
        this.registry = registry;
    }
    
    public Configuration compare() {
        final Configuration result = new Configuration(registry.getID());
        // A parent is named only when the two registry IDs differ.
        if (!Objects.equals(registry.getID(), defaultRegistry.getID())) {
            result.setParent(defaultRegistry.getID());
        }
        if (!Utils.equals(registry.getDisplayName(), defaultRegistry.getDisplayName())) {
            result.setDisplayName(registry.getDisplayName());
        }
        if (registry.getUseLargeIcons() != defaultRegistry.getUseLargeIcons()) {
            result.setLargeIcons(registry.getUseLargeIcons());
        }
        compareMenuBars(result);
        compareToolBars(result);
        comparePopups(result);
        return result;
    }
    
    private void compareMenuBars(final Configuration result) {
        // The empty root marks the menu bar: createAddEntry turns an item added at this root into
        // a MenuBarEntry, and getPath leaves its child paths unprefixed.
        compare("", defaultRegistry.getMenuBar(), registry.getMenuBar(), result);
    }
    
    private void compareToolBars(final Configuration result) {
        // LinkedHashSet yields each ID once, the default registry's IDs first in their order, then
        // IDs only the current registry has.
        final Collection<String> ids = new LinkedHashSet<>();
        ids.addAll(Arrays.asList(defaultRegistry.getToolBarIDs()));
        ids.addAll(Arrays.asList(registry.getToolBarIDs()));
        for (final String id : ids) {
            // The toolbar root gives paths like toolbar/id and lets createAddEntry produce a
            // ToolBarEntry for a toolbar present only in the current registry.
            compare("toolbar", defaultRegistry.getToolBar(id), registry.getToolBar(id), result);
        }
    }
    
    private void comparePopups(final Configuration result) {
        final Collection<String> ids = new LinkedHashSet<>();
        ids.addAll(Arrays.asList(defaultRegistry.getPopupIDs()));
        ids.addAll(Arrays.asList(registry.getPopupIDs()));
        for (final String id : ids) {
            compare("popup", defaultRegistry.getPopup(id), registry.getPopup(id), result);
        }
    }
    
    private void compare(final String root, final Item original, final Item current, final Configuration config) {
        // Either argument may be null, meaning the item is absent on that side.
        if (original == null && current == null) {
            return;
        }
        if (original == null && current != null) {
            createAddEntry(config, root, current);
            return;
        }
        if (original != null && current == null) {
            config.addEntry(new RemoveConfigurationEntry(getPath(root, original.getID())));
            return;
        }
        // An item whose class changed is recorded as a removal followed by an add of the current
        // item, not as a modification.
        if (original.getClass() != current.getClass()) {
            config.addEntry(new RemoveConfigurationEntry(getPath(root, original.getID())));
            createAddEntry(config, root, current);
            return;
        }
        compareProperties(root, original, current, config);
        if ((original instanceof ItemGroup) && (current instanceof ItemGroup)) {
            compareGroups(root, (ItemGroup) original, (ItemGroup) current, config);
        }
    }
    
    private void compareGroups(final String root, final ItemGroup original, final ItemGroup current, final Configuration config) {
        final String path = getPath(root, current.getID());
        final List<String> originalIDs = collectIDs(original);
        final List<String> currentIDs = collectIDs(current);
        final Collection<String> ids = new LinkedHashSet<>();
        ids.addAll(originalIDs);
        ids.addAll(currentIDs);
        // Child entries go into a nested Configuration with the same ID, appended to config only
        // after all children and the order check are processed.
        final Configuration workUnit = new Configuration(config.getID());
        for (final String id : ids) {
            compare(path, original.getItem(id), current.getItem(id), workUnit);
        }
        compareOrder(path, originalIDs, currentIDs, workUnit);
        config.add(workUnit);
    }

    private void compareOrder(final String path, final List<String> originalIDs, 
                                                 final List<String> currentIDs, final Configuration config) {
        // Zero or one current child cannot be out of order, so no entry is made.
        if (currentIDs.size() < 2) {
            return;
        }
        // Keeps the original order restricted to IDs still present. Original a,b,c and current
        // a,c,d give a,c, which differs from a,c,d, so an order entry "a/c/d" is added; original
        // a,b,c and current a,c give a,c and no entry.
        final List<String> originalOrder = retainAll(originalIDs, currentIDs);
        if (originalOrder.equals(currentIDs)) {
            return;
        }
        final StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < currentIDs.size(); i++) {
            if (i != 0) {
                buffer.append("/");
            }
            buffer.append(currentIDs.get(i));
        }
        config.addEntry(new OrderConfigurationEntry(path, buffer.toString()));
    }
    
    private void compareProperties(final String path, final Item original, final Item current, final Configuration config) {
        final DisplayProperties defaultProperties = original.getDisplayProperties(), 
                properties = current.getDisplayProperties();
        
        // Each value stays null unless that property differs, matching the null-means-unchanged
        // rule of ModifyConfigurationEntry.
        Boolean visible = null;
        String name = null;
        Integer style = null;
        String iconPath = null;
        String anchor = null;
        Integer row = null;
        Integer index = null;
        
        // Name and icon are compared only when both items have display properties.
        if (defaultProperties != null && properties != null) {
            if (!Utils.equals(properties.getDisplayName(), defaultProperties.getDisplayName())) {
                name = properties.getDisplayName();
            }
            if (!Utils.equals(properties.getIconPath(), defaultProperties.getIconPath())) {
                iconPath = properties.getIconPath();
            }
        }
        if (original.isVisible() != current.isVisible()) {
            visible = current.isVisible();
        }
        if ((original instanceof Styled) && (current instanceof Styled)) {
            final Styled gr1 = (Styled) original, gr2 = (Styled) current;
            if (gr1.getButtonStyle() != gr2.getButtonStyle()) {
                style = gr2.getButtonStyle();
            }
        }
        if ((original instanceof ToolBarGroup) && (current instanceof ToolBarGroup)) {
            final ToolBarGroup d1 = (ToolBarGroup) original, d2 = (ToolBarGroup) current;
            if (!Utils.equals(d1.getAnchor(), d2.getAnchor())) {
                anchor = d2.getAnchor();
            }
            if (d1.getIndex() != d2.getIndex()) {
                index = d2.getIndex();
            }
            if (d1.getRow() != d2.getRow()) {
                row = d2.getRow();
            }
        }
        // A modify entry is added only if at least one property differs.
        if (name != null || iconPath != null || visible != null || style != null || 
            anchor != null || row != null || index != null) {
            config.addEntry(new ModifyConfigurationEntry(
                        getPath(path, current.getID()), name, iconPath, visible, style, anchor, row, index));
        }
    }
    
    /**
     * For example, getPath("toolbar", "edit") gives toolbar/edit, while getPath("", "file") gives
     * file.
     */
    private static String getPath(final String root, final String child) {
        return root.isEmpty() ? child : root + "/" + child;
    }
    
    private static List<String> collectIDs(final ItemGroup group) {
        final List<String> result = new ArrayList<>(group.getItemCount());
        for (int i = 0; i < group.getItemCount(); i++) {
            result.add(group.getItem(i).getID());
        }
        return result;
    }
    
    private static List<String> retainAll(final List<String> first, final List<String> second) {
        // Copies first so neither list passed in is changed; the result keeps first's order.
        final List<String> result = new ArrayList<>(first);
        result.retainAll(second);
        return result;
    }
    
    /**
     * Added siblings under the same path are merged into one AddConfigurationEntry already in
     * config, so several new children of a group produce a single entry; toolbar, menu bar and
     * popup entries are always added on their own.
     */
    private static void createAddEntry(final Configuration config, final String path, final Item item) {
        final ConfigurationEntry entry = createAddEntry(path, item);
        if (!(entry instanceof AddConfigurationEntry)) {
            config.addEntry(entry);
            return;
        }
        final AddConfigurationEntry addEntry = findAddEntry(config, path);
        if (addEntry != null) {
            addEntry.addItem(item);
        } else {
            config.addEntry(entry);
        }
    }
    private static AddConfigurationEntry findAddEntry(final Configuration config, final String path) {
        final List<ConfigurationEntry> items = config.getEntries();
        for (ConfigurationEntry c : items) {
            if (c instanceof AddConfigurationEntry && ((AddConfigurationEntry) c).getPath().equals(path)) {
                return (AddConfigurationEntry) c;
            }
        }
        return null;
    }
    private static ConfigurationEntry createAddEntry(final String path, final Item item) {
        // The root string chooses the entry type; the casts assume a toolbar root holds a
        // ToolBarGroup and the menu bar and popup roots hold ItemGroups.
        if ("toolbar".equals(path)) {
            return new ToolBarEntry((ToolBarGroup) item);
        }
        if ("".equals(path)) {
            return new MenuBarEntry((ItemGroup) item);
        }
        if ("popup".equals(path)) {
            return new PopupConfigurationEntry((ItemGroup) item);
        }
        return new AddConfigurationEntry(path, Collections.singletonList(item));
    }
}
