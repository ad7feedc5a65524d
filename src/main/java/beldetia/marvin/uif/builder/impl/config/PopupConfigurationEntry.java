/*
 * Adds a popup menu to a GUIRegistry, optionally merging in the items of an existing popup named
 * by basedOn. apply works on the copy returned by popup.clone(), prepends clones of parent items
 * whose IDs the copy lacks, and registers the result. basedOn and popup are written and read
 * through Externalizable.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class PopupConfigurationEntry implements ConfigurationEntry, Externalizable {
    
    private static final long serialVersionUID = 0;
    
    private ItemGroup popup;
    private String basedOn;

    public PopupConfigurationEntry() {
    }
    
    public PopupConfigurationEntry(final ItemGroup popup) {
        this(popup, null);
    }
    
    public PopupConfigurationEntry(final ItemGroup popup, final String basedOn) {
        this.popup = popup;
        this.basedOn = basedOn;
    }
    
    public ItemGroup getPopup() {
        return popup;
    }
    
    public void setPopup(final ItemGroup popup) {
        this.popup = popup;
    }
    
    @Override
    public void apply(final GUIRegistry registry) {
        try {
            final ItemGroup entry = (ItemGroup) popup.clone();
            if (basedOn != null) {
                final ItemGroup parent = registry.getPopup(basedOn);
                if (parent != null) {
                    // Walking the parent backwards while inserting at 0 keeps the parent's order:
                    // with parent p,q and entry r, q goes in first giving q,r, then p giving
                    // p,q,r. Items the entry already has by ID keep the entry's own version.
                    for (int i = parent.getItemCount() - 1; i >= 0; i--) {
                        final Item item = parent.getItem(i);
                        if (entry.indexOf(item.getID()) == -1) {
                            entry.add(item.clone(), 0);
                        }
                    }
                } else {
                    // A missing parent is only reported on standard error; the popup is still
                    // added, without inherited items.
                    System.err.println("Missing parent for popup " + entry.getID());   //NOPMD
                }
            }
            registry.addPopup(entry);
        } catch (final Throwable ex) {
            // Any Throwable, checked ones included, is rethrown unwrapped.
            throw rethrow(ex);
        }
    }

    @Override
    public int hashCode() {
        return popup != null ? popup.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof PopupConfigurationEntry)) {
            return false;
        }
        final PopupConfigurationEntry other = (PopupConfigurationEntry) obj;
        return  Objects.equals(popup, other.popup) && 
                Objects.equals(basedOn, other.basedOn);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        basedOn = SerialUtils.readString(in);
        popup = (ItemGroup) SerialUtils.readObject(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, basedOn);
        SerialUtils.writeObject(out, popup);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
        throw (T) e;
    }
}
