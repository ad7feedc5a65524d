/*
 * Reorders the children of one item group to follow a slash-separated list of IDs, and stores the
 * group path and that list through Externalizable. apply finds the group by path and walks the
 * list, moving each ID that exists in the group to the next position from the front.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class OrderConfigurationEntry implements ConfigurationEntry, Externalizable {
    
    private static final long serialVersionUID = 0;
    
    private String path;
    
    private String order;

    public OrderConfigurationEntry() {
    }
    
    public OrderConfigurationEntry(final String path, final String order) {
        this.path = path;
        this.order = order;
    }
    
    @Override
    public void apply(final GUIRegistry registry) {
        final ItemGroup group = MenuPathHelper.findGroup(registry, path);
        if (group == null) {
            return;
        }
        // IDs the group lacks are skipped and do not advance current. For example, order "b/a" on
        // children x,a,b: b is found at 2 and moved to 0, then a is looked up afresh and moved to
        // 1 if it is not already there.
        final String[] items = order.split("/");
        int current = 0;
        for (int i = 0; i < items.length; i++) {
            // indexOf is called again for each ID because earlier moves shift the positions of the
            // remaining children.
            final int idx = group.indexOf(items[i]);
            if (idx != -1) {
                if (idx != current) {
                    group.move(idx, current);
                }
                current++;
            }
        }
    }
    
    public String getPath() {
        return path;
    }
    
    public String getItemOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof OrderConfigurationEntry)) {
            return false;
        }
        final OrderConfigurationEntry other = (OrderConfigurationEntry) obj;
        return  Objects.equals(path, other.path) && 
                Objects.equals(order, other.order);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        path = SerialUtils.readString(in);
        order = SerialUtils.readString(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, path);
        SerialUtils.writeString(out, order);
    }
}
