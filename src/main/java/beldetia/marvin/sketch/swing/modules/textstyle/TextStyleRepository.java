package beldetia.marvin.sketch.swing.modules.textstyle;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.paint.internal.fontsettings.SystemFonts;
import beldetia.util.settings.SettingsBuilder;
import beldetia.util.settings.loader.PropertyValidator;
import beldetia.util.settings.merger.PropertiesMerger;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Encapsulates text styling in Marvin Sketch.
 */
public final class TextStyleRepository {

    private static final TextStyleRepository textStyleRepository = new TextStyleRepository();

    private static final String DEFAULT_STYLE_PACKAGE_PARENT = "/beldetia/marvin";

    private static final String DEFAULT_STYLE_PACKAGE = "textstyles";

    private static final String STYLE_FILE_DESCRIPTOR = "text_styles.properties";

    static final String DEFAULT_BELDETIA_STYLE_NAME = "BeldeTia";

    private TextStyle currentStyle;
    private final TextStyle defaultStyle;

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance.
     */
    public static TextStyleRepository getInstance() {
        return textStyleRepository;
    }

    private TextStyleRepository() {
        // The validators reject loaded property values that fail their check; keys without a
        // validator are not checked here.
        StylePropertiesLoader loader = new StylePropertiesLoader(createValidators(), DEFAULT_STYLE_PACKAGE);
        SettingsBuilder<Properties> settingsBuilder = new SettingsBuilder<Properties>()
                .addSource(new StyleSettingsSource(DEFAULT_STYLE_PACKAGE_PARENT, DEFAULT_STYLE_PACKAGE, STYLE_FILE_DESCRIPTOR))
                .addSettingsResourceName(DEFAULT_STYLE_PACKAGE + "/" + STYLE_FILE_DESCRIPTOR)
                .withLoader(loader)
                .withMerger(new PropertiesMerger());
        // The current style comes from the merged settings of every source, while the default
        // style below comes only from the defaults, so resetting can ignore user edits.
        currentStyle = new TextStyle(settingsBuilder.build());
        defaultStyle = new TextStyle(settingsBuilder.buildDefaults());
    }


    /**
     * Returns the current TextStyle instance.
     * See {@link #setCurrentStyle(TextStyle)}
     *
     * @return a TextStyle instance
     */
    public TextStyle getCurrentStyle() {
        return currentStyle;
    }

    /**
     * Sets the current text style.
     *
     * @param style a style to set as current style.
     */
    public void setCurrentStyle(TextStyle style) {
        currentStyle = style;
    }


    /**
     * Saves the current text style into a properties file, which then can be loaded later
     * when the instance is created again
     *
     * @throws IOException if any file operation fails during persist
     */
    public void persist() throws IOException {
        String fileName = "default" + ".properties";

        // One stream variable serves both writes; each finally block closes whatever it opened
        // before the next write starts.
        FileOutputStream fos = null;
        try {
            // The style itself is written first, so the descriptor written below never points at a
            // file that was not created.
            File file = DotfileUtil.getDotFileWithEnsuredPath(DEFAULT_STYLE_PACKAGE + "/" + fileName);
            fos = new FileOutputStream(file);
            currentStyle.getAsProperties().store(fos, null);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        Properties props = new Properties();
        // The descriptor maps the style name "BeldeTia" to the file name, here
        // "default.properties", written into the same directory.
        props.put(DEFAULT_BELDETIA_STYLE_NAME, fileName);
        try {
            File file = DotfileUtil.getDotFileWithEnsuredPath(DEFAULT_STYLE_PACKAGE + "/" + STYLE_FILE_DESCRIPTOR);
            fos = new FileOutputStream(file);
            props.store(fos, null);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Returns the default style.
     *
     * @return the default style
     */
    public TextStyle getDefaultStyle() {
        return defaultStyle;
    }


    private Map<String, PropertyValidator> createValidators() {
        Map<String, PropertyValidator> validators = new HashMap<>();
        // A font name is accepted only if it is one of the fonts installed on this system, so a
        // file copied from another machine may lose this setting.
        validators.put("fontName", value -> SystemFonts.getSystemFonts().contains(value));
        validators.put("fontColor", value -> {
            try {
                // The first character is skipped, so "#FF0000" parses as hex FF0000; an empty
                // value is rejected through the index exception it throws, and
                // NumberFormatException is caught as an IllegalArgumentException.
                new Color(Integer.parseInt(value.substring(1), 16));
                return true;
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                return false;
            }
        });
        validators.put("fontSize", value -> {
            try {
                int intValue = Integer.parseInt(value);
                // Sizes of 2 or less are rejected, so the smallest accepted size is 3.
                if (intValue <= 2) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                return false;
            }
            return true;
        });
        validators.put("horizontalAlignment", value -> {
            try {
                // Matching ignores case because the value is upper-cased before the enum lookup.
                TextStyle.HorizontalAlignment.valueOf(value.toUpperCase());
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        validators.put("verticalAlignment", value -> {
            try {
                TextStyle.VerticalAlignment.valueOf(value.toUpperCase());
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        // Only "true" or "false" pass, in any letter case; other values such as "yes" or "1" are
        // rejected.
        PropertyValidator booleanValidator = (value -> {
            String lowerValue = value.toLowerCase();
            return "true".equals(lowerValue) || "false".equals(lowerValue);
        });
        validators.put("isBold", booleanValidator);
        validators.put("isItalic", booleanValidator);
        return validators;
    }

}
