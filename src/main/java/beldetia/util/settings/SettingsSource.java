package beldetia.util.settings;

import java.io.InputStream;

/**
 * Where settings are read from.
 */
public interface SettingsSource {

    /**
     * @return the stream of the settings, or null if there is none
     */
    InputStream toInputStream();
}
