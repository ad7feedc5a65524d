/*
 * Reads a SettingsSource into java.util.Properties, then drops each entry whose name has a
 * validator that rejects its value. The directory given through setCWD is only stored, for
 * subclasses to read through getCWD.
 */
package beldetia.util.settings.loader;

import beldetia.util.settings.SettingsLoader;
import beldetia.util.settings.SettingsSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Loads a properties object.
 *
 */
public class PropertiesLoader implements SettingsLoader<Properties> {

    private final Map<String, PropertyValidator> validators;

    private File cwd;

    public PropertiesLoader() {
        this.validators = null;
    }

    public PropertiesLoader(final Map<String, PropertyValidator> validators) {
        this.validators = validators;
    }

    @Override
    public Properties load(final SettingsSource source) {
        if (source == null) {
            return null;
        }

        final Properties props = new Properties();
        // Try-with-resources closes the source's stream. A null stream, such as a missing
        // class-path resource gives, yields empty properties rather than an error.
        try (InputStream inputStream = source.toInputStream()) {
            if (inputStream != null) {
                // If reading or closing fails, load returns null instead of partial properties.
                props.load(inputStream);
            }
            validateProperties(props);
        } catch (final IOException e) {
            // ignore
            return null;
        }

        return props;
    }

    protected void validateProperties(final Properties props) {
        if (validators != null) {
            // Removing entries inside this loop works because stringPropertyNames returns a set
            // that is not backed by the Properties object.
            for (final String name : props.stringPropertyNames()) {
                final PropertyValidator validator = validators.get(name);
                if (validator != null) {
                    if (!validator.isValidProperty(props.getProperty(name))) {
                        props.remove(name);
                    }
                }
            }
        }
    }

    @Override
    public void setCWD(final File cwd) {
        this.cwd = cwd;
    }

    protected File getCWD() {
        return cwd;
    }

}
