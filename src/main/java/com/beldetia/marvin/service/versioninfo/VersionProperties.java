/*
 * Loads the classpath resource /version.properties once at class initialization, trims every
 * value, and hands the result out through a static getter. If the resource is missing or
 * unreadable, a warning is logged and the Properties stays empty.
 */
package com.beldetia.marvin.service.versioninfo;

import com.beldetia.marvin.service.VersionInfoService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionProperties {

    private static final Logger LOG = LoggerFactory.getLogger(VersionProperties.class);

    private static Properties versionProperties = new Properties();

    static {
        try {
            versionProperties = readPropertyFile("/version.properties");
            // The name set is a snapshot, so rewriting values inside the loop does not disturb the
            // iteration.
            versionProperties.stringPropertyNames().forEach(VersionProperties::trimProperty);
        } catch (IOException e) {
            LOG.warn("An error occurred while trying to process the properties file", e);
        }
    }

    public static Properties getVersionProperties() {
        return versionProperties;
    }

    private static Properties readPropertyFile(final String fileName) throws IOException {
        // The lookup goes through VersionInfoService's class, and the leading slash makes the name
        // absolute on the classpath; a null stream means the resource is absent.
        try (final InputStream inputStream = VersionInfoService.class.getResourceAsStream(fileName)) {
            if (inputStream == null)
                throw new IOException("Failed to open file: '" + fileName + "'.");
            final Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        }
    }

    private static void trimProperty(final String propertyName) {
        final String value = VersionProperties.versionProperties.getProperty(propertyName).trim();
        VersionProperties.versionProperties.setProperty(propertyName, value);
    }
}
