package com.beldetia.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Version and build year of the product, read from the resource
 * {@code /com/beldetia/version/version.properties} (keys {@code version} and {@code buildYear})
 * that the build writes.
 */
public final class VersionInfo {

    private static final String RESOURCE = "version.properties";

    private static final Properties PROPS = load();

    private VersionInfo() {
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = VersionInfo.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + RESOURCE);
            }
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    /**
     * The full version, e.g. "1.2.0-SNAPSHOT".
     */
    public static String getVersion() {
        return PROPS.getProperty("version");
    }

    /**
     * The version without its qualifier, e.g. "1.2.0" for "1.2.0-SNAPSHOT".
     */
    public static String getDisplayVersion() {
        String v = getVersion();
        int dash = v.indexOf('-');
        return dash < 0 ? v : v.substring(0, dash);
    }

    /**
     * The year the product was built.
     */
    public static int getBuildYear() {
        return Integer.parseInt(PROPS.getProperty("buildYear").trim());
    }
}
