/*
 * Records property changes for one item, addressed by a path, and applies them to a GUIRegistry.
 * Each field is optional: null means the property is left as it is, so the comparator that builds
 * these entries fills in only what differs from the default. apply looks the item up through
 * MenuPathHelper. It then sets name and icon on the item's display properties, visibility on any
 * item, button style on Styled items, and anchor, row and index only on ToolBarGroup items. The
 * entry is written and read through Externalizable in a fixed field order.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.Styled;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ModifyConfigurationEntry implements ConfigurationEntry, Externalizable {
    
    private static final long serialVersionUID = 0;
    
    /**
     * All eight fields are boxed so that null can stand for "unchanged"; apply tests each one for
     * null before touching the item.
     */
    private Boolean visible;
    private Integer style;
    private String path;
    private String name;
    private String icon;
    private String anchor;
    private Integer row;
    private Integer index;

    public ModifyConfigurationEntry(final String path, final String name, final String icon,
                                    final Boolean visible, final Integer style, final String anchor,
                                    final Integer row, final Integer index) {
        this.visible = visible;
        this.style = style;
        this.path = path;
        this.name = name;
        this.icon = icon;
        this.anchor = anchor;
        this.row = row;
        this.index = index;
    }
    
    /**
     * Public no-argument constructor required by Externalizable; readExternal fills the fields
     * afterwards.
     */
    public ModifyConfigurationEntry() {
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Integer getStyle() {
        return style;
    }

    public Boolean getVisible() {
        return visible;
    }

    public String getAnchor() {
        return anchor;
    }

    public Integer getRow() {
        return row;
    }

    public Integer getIndex() {
        return index;
    }

    @Override
    public void apply(final GUIRegistry registry) {
        final Item item = MenuPathHelper.findItem(registry, path);
        // A path that no longer resolves, for example after the item was removed, makes the whole
        // entry a no-op.
        if (item == null) {
            return;
        }
        final DisplayProperties grp = item.getDisplayProperties();
        if (grp != null) {
            apply(grp);
        }
        if (visible != null) {
            item.setVisible(visible);
        }
        // A style on an item that isn't Styled is silently ignored, as are the toolbar fields
        // below on items that aren't ToolBarGroup.
        if (style != null && item instanceof Styled) {
            ((Styled) item).setButtonStyle(style);
        }
        if (item instanceof ToolBarGroup) {
            final ToolBarGroup dockable = (ToolBarGroup) item; //NOPMD
            if (anchor != null) {
                dockable.setAnchor(anchor);
            }
            if (row != null) {
                dockable.setRow(row);
            }
            if (index != null) {
                dockable.setIndex(index);
            }
        }
    }
    
    /**
     * Only a non-null name or icon is copied, so an entry that changes just the icon keeps the
     * item's current display name.
     */
    private void apply(final DisplayProperties grp) {
        if (getName() != null) {
            grp.setDisplayName(getName());
        }
        if (getIcon() != null) {
            grp.setIconPath(getIcon());
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes on path alone, which stays consistent with equals because entries that are equal
        // always share the same path.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ModifyConfigurationEntry)) {
            return false;
        }
        final ModifyConfigurationEntry other = (ModifyConfigurationEntry) obj;
        return  Utils.equals(path, other.path) && 
                Utils.equals(style, other.style) && 
                Utils.equals(visible, other.visible) &&
                Utils.equals(name, other.name) &&
                Utils.equals(icon, other.icon) &&
                Utils.equals(anchor, other.anchor) && 
                Utils.equals(row, other.row) && 
                Utils.equals(index, other.index);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them; reordering either method
        // breaks reading of stored entries.
        visible = SerialUtils.readBoolean(in);
        style = SerialUtils.readInteger(in);
        path = SerialUtils.readString(in);
        name = SerialUtils.readString(in);
        icon = SerialUtils.readString(in);
        anchor = SerialUtils.readString(in);
        row = SerialUtils.readInteger(in);
        index = SerialUtils.readInteger(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeBoolean(out, visible);
        SerialUtils.writeInteger(out, style);
        SerialUtils.writeString(out, path);
        SerialUtils.writeString(out, name);
        SerialUtils.writeString(out, icon);
        SerialUtils.writeString(out, anchor);
        SerialUtils.writeInteger(out, row);
        SerialUtils.writeInteger(out, index);
    }
}
