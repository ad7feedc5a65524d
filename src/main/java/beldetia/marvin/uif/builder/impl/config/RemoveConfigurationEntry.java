/*
 * Removes one item, toolbar or popup from a GUIRegistry, addressed by path, and stores that path
 * through Externalizable. The path decides how removal happens: MenuPathHelper's toolbar and popup
 * checks route to the registry's own removal methods, and anything else is detached from its
 * parent.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class RemoveConfigurationEntry implements ConfigurationEntry, Externalizable {
    
    private static final long serialVersionUID = 0;

    private String path;
    
    public RemoveConfigurationEntry() {
    }
    
    public RemoveConfigurationEntry(final String path) {
        this.path = path;
    }
    
    @Override
    public void apply(final GUIRegistry registry) {
        // The literal path menubar clears the menu bar; the lookup below still runs for it.
        if ("menubar".equals(path)) {
            registry.setMenuBar(null);
        }
        final Item item = MenuPathHelper.findItem(registry, path);
        // A path that doesn't resolve leaves the registry unchanged.
        if (item == null) {
            return;
        }
        if (MenuPathHelper.isToolBar(path)) {
            registry.removeToolBar(item.getID());
        } else if (MenuPathHelper.isPopup(path)) {
            registry.removePopup(item.getID());
        } else {
            // An item with no parent is left in place.
            if (item.getParent() != null) {
                item.getParent().remove(item);
            }
        }
    }
    
    public String getPath() {
        return path;
    }
    
    @Override
    public int hashCode() {
        // Hashes on path, the only field equals compares.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof RemoveConfigurationEntry)) {
            return false;
        }
        final RemoveConfigurationEntry other = (RemoveConfigurationEntry) obj;
        return Objects.equals(path, other.path);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        path = SerialUtils.readString(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, path);
    }
}
