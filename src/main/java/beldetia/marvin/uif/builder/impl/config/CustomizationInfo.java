/*
 * Bundles a list of Configuration objects with the id of the active one and serializes both.
 * Configurations keep insertion order, and duplicates are allowed.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomizationInfo implements Externalizable {

    private static final long serialVersionUID = 0L;

    /**
     * Replaced by readExternal with the list that SerialUtils reads.
     */
    private List<Configuration> configurations;
    private String active;

    public CustomizationInfo() {
        this(null);
    }

    /**
     * active may be null; the no-arg constructor passes null.
     */
    public CustomizationInfo(String active) {
        this.active = active;
        this.configurations = new ArrayList<Configuration>(3);
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void addConfiguration(Configuration config) {
        configurations.add(config);
    }

    /**
     * Returns a new array on each call; changing it does not change the stored list.
     */
    public Configuration[] getConfigurations() {
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    /**
     * Hashes the configuration list only, which equals also compares.
     */
    @Override
    public int hashCode() {
        return configurations.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CustomizationInfo)) {
            return false;
        }
        CustomizationInfo other = (CustomizationInfo)obj;
        return Objects.equals(active, other.active) && configurations.equals(other.configurations);
    }

    /**
     * Reads the active id and then the list, the same order writeExternal uses.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        active = SerialUtils.readString(in);
        configurations = SerialUtils.readList(in, Configuration.class);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, active);
        SerialUtils.writeCollection(out, configurations);
    }
}
