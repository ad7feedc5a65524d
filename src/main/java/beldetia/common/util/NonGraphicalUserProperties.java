package beldetia.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the user's settings file, {@code marvin.properties} in the user directory, without the
 * graphical settings machinery.
 */
public final class NonGraphicalUserProperties {

    private static final String SETTINGS_FILE = "marvin.properties";
    private static final String CHECKER_CONFIG_KEY = "checkerConfigFileName";

    private NonGraphicalUserProperties() {
    }

    /**
     * The location of the structure checker configuration set by the user, or null.
     */
    public static String getExternalCheckerConfigURL() {
        Properties props = new Properties();
        try (InputStream in = DotfileUtil.open(SETTINGS_FILE)) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        return props.getProperty(CHECKER_CONFIG_KEY);
    }
}
