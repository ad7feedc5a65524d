package beldetia.marvin.uif.module;

import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.model.GUIRegistry;

/**
 * The configuration of a module: its actions and one or more GUI registries (layouts), one of
 * them active.
 */
public interface ModuleConfiguration {

    ActionSet getActionSet();

    String[] getRegistryIDs();

    /**
     * @return the display name of the registry, or its ID when it has none
     */
    String getRegistryName(String id);

    GUIRegistry getRegistry(String id);

    /**
     * @return the registry as the configuration defines it, before any personal change
     */
    GUIRegistry getDefaultRegistry(String id);

    String getActiveID();

    void setActiveID(String id);

    GUIRegistry getActiveRegistry();

    /**
     * Puts a registry in place of the one with the same ID.
     */
    void reAddRegistry(GUIRegistry registry);
}
