/*
 * Turns a configured location of the external checker and fixer configuration into a URI.
 * getExternalCheckerConfigurationURI takes the system property first and otherwise the user
 * properties value, and hands it to getExternalCheckerConfiguration. A non-empty value is resolved
 * by createURI as a URL, then as a file path, then as a dotfile name. A missing or empty value
 * falls back to the default user dotfile. getBundleURI reuses the same resolution for bundle
 * paths.
 */
package beldetia.structurechecker.factory;

import beldetia.common.util.DotfileUtil;
import beldetia.common.util.NonGraphicalUserProperties;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Util class to factory configuration.
 *
 */
class ConfigurationUtils {

    /**
     * Null or empty input falls back to the dotfile named by USER_DEFINED_CHECKERCONFIG_XML, and
     * the result is null when that file is unreadable or not a regular file.
     */
    private static URI getExternalCheckerConfiguration(final String checkerConfigurationURL) throws IOException {
        URI uri = null;
        if (checkerConfigurationURL != null && !checkerConfigurationURL.isEmpty()) {
            uri = createURI(checkerConfigurationURL);
        } else { //looking for user defined checker configuration file
            File userFile = DotfileUtil.getDotFile(CheckerFixerFactory.USER_DEFINED_CHECKERCONFIG_XML);
            if (userFile.canRead() && userFile.isFile()) {
                uri = userFile.toURI();
            }
        }
        return uri;
    }

    /**
     * The order of attempts matters: "config.xml" has no protocol, so new URL throws
     * MalformedURLException. It is then tried as a file relative to the working directory and then
     * as a dotfile name, and IOException is thrown only if all three fail.
     */
    private static URI createURI(final String path) throws IOException {
        URI uri = null;
        try {
            final URL test = new URL(path);
            return test.toURI();
        } catch (MalformedURLException | URISyntaxException e) {
            File userFile = new File(path);
            if (userFile.canRead() && userFile.isFile()) {
                uri = userFile.toURI();
            } else {
                userFile = DotfileUtil.getDotFile(path);
                if (userFile.canRead() && userFile.isFile()) {
                    uri = userFile.toURI();
                } else {
                    throw new IOException("Can not load file: " + path);
                }
            }
        }
        return uri;
    }

    /**
     * Every exception, including the IOException from createURI, becomes null, so a caller cannot
     * tell an absent configuration from one that failed to resolve.
     */
    static URI getExternalCheckerConfigurationURI() {
        try {
            String url = System.getProperty(CheckerFixerFactory.EXTERNAL_CHECKER_CONFIGURATION_PATH_PROPERTY_KEY);
            if (url == null) {
                url = NonGraphicalUserProperties.getExternalCheckerConfigURL();
            }
            return getExternalCheckerConfiguration(url);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Null or empty paths give null; a resolution failure is rethrown with a bundle-specific
     * message and without the original cause.
     */
    static URI getBundleURI(final String path) throws IOException {
        if (path != null && !path.isEmpty()) {
            try {
                return createURI(path);
            } catch (final IOException e) {
                throw new IOException("Can not load bundle: " + path);
            }
        }
        return null;
    }
}
