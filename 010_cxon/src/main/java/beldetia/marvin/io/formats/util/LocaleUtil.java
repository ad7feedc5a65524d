package beldetia.marvin.io.formats.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the localized texts of the format modules, such as their option descriptions.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * Loads a resource bundle.
     *
     * @param baseName the bundle's base name, usually the module's class name
     * @param locale   the locale, or null for the default
     * @return the bundle; an empty one when there is none
     */
    public static ResourceBundle getResourceBundle(String baseName, Locale locale) {
        try {
            return ResourceBundle.getBundle(baseName, locale != null ? locale : Locale.getDefault());
        } catch (MissingResourceException e) {
            return new ResourceBundle() {
                @Override
                protected Object handleGetObject(String key) {
                    return null;
                }

                @Override
                public Enumeration<String> getKeys() {
                    return Collections.emptyEnumeration();
                }
            };
        }
    }
}
