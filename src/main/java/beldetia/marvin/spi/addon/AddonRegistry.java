package beldetia.marvin.spi.addon;

import java.net.URL;
import java.util.List;

/**
 * The add-ons of Marvin.
 */
public interface AddonRegistry {

    /**
     * Makes the classes of more jars visible to the add-ons.
     *
     * @param jarUrls the jars
     */
    void registerJarUrl(URL... jarUrls);

    /**
     * @return the add-ons found
     */
    List<MarvinAddon> getAddons();
}
