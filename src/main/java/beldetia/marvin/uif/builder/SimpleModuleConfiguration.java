package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A module configuration holding ready registries. The first registry added is the active one;
 * the default of each registry is a clone taken when it was added.
 */
public class SimpleModuleConfiguration implements ModuleConfiguration {

    private final ActionSet actionSet;
    private final Map<String, GUIRegistry> registries = new LinkedHashMap<String, GUIRegistry>();
    private final Map<String, GUIRegistry> defaults = new LinkedHashMap<String, GUIRegistry>();
    private String activeID;

    public SimpleModuleConfiguration(GUIRegistry registry, ActionSet actionSet) {
        this.actionSet = actionSet;
        addRegistry(registry);
    }

    public SimpleModuleConfiguration(ActionSet actionSet) {
        this.actionSet = actionSet;
    }

    public final void addRegistry(GUIRegistry registry) {
        registries.put(registry.getID(), registry);
        defaults.put(registry.getID(), registry.clone());
        if (activeID == null) {
            activeID = registry.getID();
        }
    }

    @Override
    public ActionSet getActionSet() {
        return actionSet;
    }

    @Override
    public String[] getRegistryIDs() {
        return registries.keySet().toArray(new String[0]);
    }

    @Override
    public String getRegistryName(String id) {
        GUIRegistry registry = registries.get(id);
        return registry != null && registry.getDisplayName() != null ? registry.getDisplayName() : id;
    }

    @Override
    public GUIRegistry getRegistry(String id) {
        return registries.get(id);
    }

    @Override
    public GUIRegistry getDefaultRegistry(String id) {
        GUIRegistry registry = defaults.get(id);
        return registry != null ? registry.clone() : null;
    }

    @Override
    public String getActiveID() {
        return activeID;
    }

    @Override
    public void setActiveID(String id) {
        if (!registries.containsKey(id)) {
            throw new IllegalArgumentException("Unknown registry: " + id);
        }
        activeID = id;
    }

    @Override
    public GUIRegistry getActiveRegistry() {
        return registries.get(activeID);
    }

    @Override
    public void reAddRegistry(GUIRegistry registry) {
        if (!registries.containsKey(registry.getID())) {
            addRegistry(registry);
        } else {
            registries.put(registry.getID(), registry);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SimpleModuleConfiguration
                && Utils.equals(registries, ((SimpleModuleConfiguration) obj).registries)
                && Utils.equals(actionSet, ((SimpleModuleConfiguration) obj).actionSet);
    }

    @Override
    public int hashCode() {
        return registries.hashCode();
    }
}
