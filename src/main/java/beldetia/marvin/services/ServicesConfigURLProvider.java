package beldetia.marvin.services;

/**
 * Provides the URL of the web-services configuration.
 */
public interface ServicesConfigURLProvider {

    /**
     * Gets the URL from where the configuration of the services can be loaded.
     * @return the URL of the configuration file, or null
     */
    String getServicesConfigURL();
}
