/*
 * Pairs an action set with configurations keyed by their IDs and with a default configuration ID.
 * Configurations keep insertion order, which getConfigurationIDs and writeExternal both follow,
 * and readExternal rebuilds them through addConfiguration. clone replaces the copy's configuration
 * map with Utils.clone of this one, while the action set reference stays shared with the original.
 */
package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;

/**
 * This class represents a module and its configurations.
 */
public class Module implements PublicCloneable<Module>, Externalizable {

    private static final long serialVersionUID = 0L;

    private ActionSet actionSet;

    private LinkedHashMap<String, Configuration> configurations;

    private String defaultID;


    public Module() {
        this(null, null);
    }

    public Module(final ActionSet actionSet,
                  final Configuration configuration) {
        this.actionSet = actionSet;
        configurations = new LinkedHashMap<String, Configuration>(3);
        // A null configuration leaves the map empty, which is how the no-argument constructor
        // starts.
        if (configuration != null) {
            addConfiguration(configuration);
        }
    }


    public ActionSet getActionSet() {
        return actionSet;
    }


    public void setActionSet(final ActionSet aActionSet) {
        actionSet = aActionSet;
    }


    public void addConfiguration(final Configuration configuration) {
        // Keyed by the configuration's own ID. Adding another configuration with the same ID
        // replaces the old one but keeps its original place in the order.
        configurations.put(configuration.getID(), configuration);
    }


    public String[] getConfigurationIDs() {
        return configurations.keySet().toArray(new String[configurations.keySet().size()]);
    }


    /**
     * Returns the configuration by its ID.
     *
     * @param aId the configuration ID.
     * @return the configuration.
     */

    public Configuration getConfiguration(final String aId) {
        // Returns null for an unknown ID.
        return configurations.get(aId);
    }


    public String getDefaultConfigurationID() {
        return defaultID;
    }


    public void setDefaultConfigurationID(final String aDefaultID) {
        // The ID is stored as given; it does not have to name a configuration held in the map.
        defaultID = aDefaultID;
    }


    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The action set goes through writeObject and readObject, so it uses standard object
        // serialization and may come back null. The default ID, the count and the configurations
        // follow, in the same order writeExternal uses.
        actionSet = (ActionSet) in.readObject();
        defaultID = SerialUtils.readString(in);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            Configuration config = new Configuration();
            config.readExternal(in);
            addConfiguration(config);
        }
    }


    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeObject(actionSet);
        SerialUtils.writeString(out, defaultID);
        out.writeInt(configurations.size());
        for (Configuration config: configurations.values()) {
            config.writeExternal(out);
        }
    }


    public int hashCode() {
        // The default ID is left out of the hash but checked in equals, which still keeps equal
        // modules hashing alike.
        return Utils.hash(actionSet, configurations);
    }


    public boolean equals(final Object obj) {
        if (!(obj instanceof Module)) {
            return false;
        }
        Module other = (Module) obj;
        return Utils.equals(actionSet, other.actionSet) &&
               Utils.equals(configurations, other.configurations) &&
               Utils.equals(defaultID, other.defaultID);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Module clone() {
        Module module;
        try {
            module = (Module) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        module.configurations = Utils.clone(configurations);
        return module;
    }
}
