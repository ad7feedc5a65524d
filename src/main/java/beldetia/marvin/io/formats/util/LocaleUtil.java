package beldetia.marvin.io.formats.util;

import java.util.Arrays;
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
     * @param locales  the languages the program is localized into (separated by commas or
     *                 spaces), or null for all; the default locale is used only if its language is
     *                 among them, else the base bundle
     * @return the bundle; an empty one when there is none
     */
    public static ResourceBundle getResourceBundle(String baseName, String locales) {
        Locale locale = Locale.getDefault();
        if (locales != null && !Arrays.asList(locales.trim().split("[,\\s]+")).contains(locale.getLanguage())) {
            locale = Locale.ROOT;
        }
        try {
            return ResourceBundle.getBundle(baseName, locale);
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
