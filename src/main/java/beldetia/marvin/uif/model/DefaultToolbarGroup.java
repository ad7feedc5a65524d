/*
 * Toolbar variant of an item group that adds a button style, an anchor string, a row and an index.
 * A new group starts with the given style (0 by default), no anchor, row -1 and index 0. Only
 * style changes fire a property change; anchor, row and index are set without events. Nested
 * groups are refused, so a toolbar holds only items that are not groups and that the base group
 * also allows. Equality and externalization extend the base group's, with these four fields
 * written after the base group's data.
 */
package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.SerialUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * A group of items that is presented as a toolbar.
 */
public final class DefaultToolbarGroup extends DefaultItemGroup implements ToolBarGroup {

    private static final long serialVersionUID = 1;
    private int style;
    private String anchor;
    private int row;
    private int index;

    public DefaultToolbarGroup(String id, String name, int style) {
        // The name becomes the display name. With the no-argument and ID-only constructors the
        // name is null, but a DisplayProperties object is still created.
        super(id, new DisplayProperties(name));
        this.style = style;
        this.anchor = null;
        this.row = -1;
        this.index = 0;
    }

    public DefaultToolbarGroup(String id, String name) {
        this(id, name, 0);
    }

    public DefaultToolbarGroup(String id) {
        this(id, null);
    }

    public DefaultToolbarGroup() {
        this(null);
    }

    @Override
    public int getButtonStyle() {
        return this.style;
    }

    @Override
    public void setButtonStyle(int style) {
        int oldValue = getButtonStyle();
        this.style = style;
        firePropertyChange("style", oldValue, getButtonStyle());
    }

    @Override
    protected boolean isAllowed(Item item) {
        // no group can be added to a toolbar group
        return super.isAllowed(item) && !(item instanceof ItemGroup);
    }

    @Override
    public String getAnchor() {
        return anchor;
    }

    @Override
    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        DefaultToolbarGroup other = (DefaultToolbarGroup) obj;
        return this.style == other.style
                && Objects.equals(this.anchor, other.anchor)
                && this.row == other.row
                && this.index == other.index;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Read order must mirror writeExternal: anchor, style, row, index, after the base group's
        // data. The anchor comes before the style even though the fields are declared the other
        // way round.
        this.anchor = SerialUtils.readString(in);
        this.style = in.readInt();
        this.row = in.readInt();
        this.index = in.readInt();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        SerialUtils.writeString(out, anchor);
        out.writeInt(style);
        out.writeInt(row);
        out.writeInt(index);
    }
}
