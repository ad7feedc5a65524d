package beldetia.marvin.uif.module;

import beldetia.marvin.uif.model.GUIRegistry;

/**
 * Reads module configurations from resources.
 */
public abstract class ConfigurationProvider {

    /**
     * Reads a module configuration: a GUI registry resource and an action set resource, both
     * relative to the class.
     */
    public abstract ModuleConfiguration getConfiguration(Class<?> clazz, String resource,
            String actionsResource) throws ConfigurationException;

    /**
     * Reads a GUI registry resource relative to the class.
     */
    public abstract GUIRegistry getRegistry(Class<?> clazz, String resource) throws ConfigurationException;
}
