/*
 * Holds a named GUI configuration: a display name, a large-icon flag and an ordered list of
 * entries, with the parent and include path kept as plain strings. add layers another
 * configuration onto this one. configure pushes the settings and then each entry's apply onto a
 * GUIRegistry in list order, so later entries act on what earlier ones built. A clone has its own
 * entry list but shares the entry objects.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Configuration implements PublicCloneable<Configuration>, Externalizable {

    private static final long serialVersionUID = 0L;

    private String id;
    private String displayName;
    private String parentID;
    private String includePath;
    /**
     * Boxed so null can mean not set; add and configure leave the current value alone when it is
     * null.
     */
    private Boolean largeIcons;

    /**
     * Null after the no-arg constructor until readExternal fills it.
     */
    private ArrayList<ConfigurationEntry> entries;

    public Configuration() {
    }

    public Configuration(String id) {
        this(id, null, null);
    }

    public Configuration(String id, String parent, String displayName) {
        this(id, parent, displayName, null);
    }

    public Configuration(String id, String parent, String displayName, String includePath) {
        this.id = id;
        this.displayName = displayName;
        this.parentID = parent;
        this.includePath = includePath;
        this.entries = new ArrayList<ConfigurationEntry>(5);
    }

    /**
     * Overrides the display name and large icons only where the other configuration sets them, and
     * appends its entries after these ones. The id, parent and include path stay unchanged. For
     * example, adding one with largeIcons null and two entries keeps this flag and grows the list
     * by two.
     */
    public void add(Configuration config) {
        if (config.displayName != null) {
            displayName = config.displayName;
        }

        if (config.largeIcons != null) {
            largeIcons = config.largeIcons;
        }

        entries.addAll(config.entries);
    }

    public void addEntry(ConfigurationEntry entry) {
        entries.add(entry);
    }

    public List<ConfigurationEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public void configure(GUIRegistry registry) {
        if (displayName != null) {
            registry.setDisplayName(displayName);
        }
        if (largeIcons != null) {
            registry.setUseLargeIcons(largeIcons);
        }
        for (Iterator<ConfigurationEntry> it = entries.iterator(); it.hasNext(); ) {
            ConfigurationEntry entry = it.next();
            entry.apply(registry);
        }
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getParent() {
        return parentID;
    }

    public void setParent(String parent) {
        this.parentID = parent;
    }

    public Boolean isLargeIcons() {
        return largeIcons;
    }

    public void setLargeIcons(Boolean largeIcons) {
        this.largeIcons = largeIcons;
    }

    public String getIncludePath() {
        return includePath;
    }

    public void setIncludePath(String includePath) {
        this.includePath = includePath;
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * Shallow copy: scalar fields are shared, but the entry list is copied, so adding to the
     * clone's entries leaves this one unchanged.
     */
    @Override
    public Configuration clone() {
        try {
            Configuration result = (Configuration)super.clone();
            result.entries = new ArrayList<ConfigurationEntry>(entries);
            return result;
        } catch (CloneNotSupportedException ignored) {
        }
        // Returns null only if super.clone throws CloneNotSupportedException.
        return null;
    }

    /**
     * Hashes the id alone. equals compares the id too, so equal configurations hash alike.
     */
    @Override
    public int hashCode() {
        return (id != null) ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Configuration)) {
            return false;
        }
        Configuration other = (Configuration)obj;
        return Utils.equals(id, other.id) &&
                Utils.equals(displayName, other.displayName) &&
                Utils.equals(parentID, other.parentID) &&
                Utils.equals(includePath, other.includePath) &&
                Utils.equals(largeIcons, other.largeIcons) &&
                Utils.equals(entries, other.entries);
    }

    /**
     * Field order must match writeExternal: id, display name, parent, include path, large icons,
     * then entries.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = SerialUtils.readString(in);
        displayName = SerialUtils.readString(in);
        parentID = SerialUtils.readString(in);
        includePath = SerialUtils.readString(in);
        largeIcons = SerialUtils.readBoolean(in);
        entries = SerialUtils.readList(in, ConfigurationEntry.class);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, displayName);
        SerialUtils.writeString(out, parentID);
        SerialUtils.writeString(out, includePath);
        SerialUtils.writeBoolean(out, largeIcons);
        SerialUtils.writeCollection(out, entries);
    }
}
