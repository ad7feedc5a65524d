package beldetia.util.settings.merger;

import beldetia.util.settings.SettingsMerger;

import java.util.Properties;

/**
 * Merges properties: the keys of the overlay replace those of the base. The base is not changed.
 */
public class PropertiesMerger implements SettingsMerger<Properties> {

    @Override
    public Properties merge(final Properties base, final Properties overlay) {
        final Properties result = new Properties();
        if (base != null) {
            for (final String name : base.stringPropertyNames()) {
                result.setProperty(name, base.getProperty(name));
            }
        }
        if (overlay != null) {
            for (final String name : overlay.stringPropertyNames()) {
                result.setProperty(name, overlay.getProperty(name));
            }
        }
        return result;
    }
}
