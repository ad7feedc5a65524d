/*
 * Base for items kept in item groups. Each item carries an ID, a visibility flag, optional display
 * properties and a reference to its parent group. Parent and visibility changes fire property
 * change events through Model. hashCode uses only the ID, while equals also compares visibility,
 * separator status and display properties, and only between objects of the exact same class. The
 * item writes and reads its own fields by hand; the parent is neither serialized nor carried into
 * clones.
 */
package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.bean.Model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public abstract class AbstractItem extends Model implements Item, Externalizable {

    private static final long serialVersionUID = 0;
    private ItemGroup parent;
    private String id;
    private boolean visible;
    private DisplayProperties properties;

    protected AbstractItem(String id, DisplayProperties properties) {
        this.id = id;
        this.properties = properties;
        this.visible = true;
    }

    protected AbstractItem(String id) {
        this(id, null);
    }

    protected AbstractItem() {
        this(null);
    }

    @Override
    public ItemGroup getParent() {
        return parent;
    }

    @Override
    public void setParent(ItemGroup parent) {
        ItemGroup oldParent = getParent();
        this.parent = parent;
        firePropertyChange("parent", oldParent, getParent());
    }

    @Override
    public final String getID() {
        return id;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean newValue) {
        boolean oldValue = isVisible();
        this.visible = newValue;
        firePropertyChange("visible", oldValue, isVisible());
    }

    @Override
    public DisplayProperties getDisplayProperties() {
        return properties;
    }

    @Override
    public Item clone() {
        // clear parent because cloned items are always orphaned 
        AbstractItem result = (AbstractItem) super.clone();
        result.parent = null;
        if (properties != null) {
            // Display properties get their own clone so a cloned item does not share that object
            // with the original; every other field comes from the shallow super.clone.
            result.properties = properties.clone();
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // The hash depends on the ID alone, so equal items, which must share an ID, always hash
        // alike; a null ID hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbstractItem other = (AbstractItem) obj;
        return Objects.equals(this.id, other.id)
                && this.visible == other.visible
                && this.isSeparator() == other.isSeparator()
                && Objects.equals(this.properties, other.properties);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.id = SerialUtils.readString(in);
        this.visible = in.readBoolean();
        // A boolean flag comes before the properties block. When it is false nothing follows, and
        // the properties field keeps whatever value it already had.
        boolean b = in.readBoolean();
        if (b) {
            this.properties = new DisplayProperties();
            properties.readExternal(in);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Field order here must match readExternal: ID, visible, presence flag, then properties.
        // DefaultToolbarGroup calls this first and appends its own fields after it.
        SerialUtils.writeString(out, id);
        out.writeBoolean(visible);
        out.writeBoolean(properties != null);
        if (properties != null) {
            properties.writeExternal(out);
        }
    }
}
