/*
 * Configuration entry that hands a single item group to the registry as its menu bar when applied,
 * and serializes that group.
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

public class MenuBarEntry implements ConfigurationEntry, Externalizable {

    private static final long serialVersionUID = 0L;

    private ItemGroup menuBar;

    public MenuBarEntry() {
    }

    public MenuBarEntry(ItemGroup menuBar) {
        this.menuBar = menuBar;
    }

    public ItemGroup getMenuBar() {
        return menuBar;
    }

    public void setMenuBar(ItemGroup menuBar) {
        this.menuBar = menuBar;
    }

    /**
     * Passes the stored group as it is, including null when none was set.
     */
    @Override
    public void apply(GUIRegistry registry) {
        registry.setMenuBar(menuBar);
    }

    /**
     * Hash and equality both follow the menu bar alone, so they agree.
     */
    @Override
    public int hashCode() {
        return (menuBar != null) ? menuBar.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MenuBarEntry)) {
            return false;
        }
        MenuBarEntry other = (MenuBarEntry)obj;
        return Objects.equals(menuBar, other.menuBar);
    }

    /**
     * The read object is cast to ItemGroup, so a stored object of any other type fails here with
     * ClassCastException.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        menuBar = (ItemGroup)SerialUtils.readObject(in);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeObject(out, menuBar);
    }
}
