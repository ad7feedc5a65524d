package beldetia.util.settings;

import java.io.File;

/**
 * Reads settings of type T from a source.
 */
public interface SettingsLoader<T> {

    /**
     * @param source the source
     * @return the settings read, or null if they cannot be read
     */
    T load(SettingsSource source);

    /**
     * @param cwd the directory relative file names of the settings are resolved against
     */
    void setCWD(File cwd);
}
