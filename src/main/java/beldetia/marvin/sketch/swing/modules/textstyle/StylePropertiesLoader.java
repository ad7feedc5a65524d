/*
 * Loads style properties. StyleSettingsSource inputs go straight to the inherited
 * PropertiesLoader; any other source is read as an index whose entry names a style file under the
 * current working directory and styleDirectory. That file is loaded into a separate Properties
 * object, which is what load returns.
 */
package beldetia.marvin.sketch.swing.modules.textstyle;

import beldetia.util.settings.SettingsSource;
import beldetia.util.settings.loader.PropertiesLoader;
import beldetia.util.settings.loader.PropertyValidator;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class StylePropertiesLoader extends PropertiesLoader {
    private final String styleDirectory;

    public StylePropertiesLoader(Map<String, PropertyValidator> validators, String styleDirectory) {
        super(validators);
        this.styleDirectory = styleDirectory;
    }

    @Override
    public Properties load(SettingsSource source) {
        if (source instanceof StyleSettingsSource) {
            return super.load(source);
        } else {
            Properties props = new Properties(), retval = new Properties();
            if (source != null && source.toInputStream() != null) {
                try (InputStream is = source.toInputStream()) {
                    File f = null;
                    props.load(is);
                    // A "BeldeTia" key takes priority, and its value is joined to styleDirectory
                    // with a slash. Otherwise the first key the iterator yields is used, and its
                    // value is appended to styleDirectory with no separator between them.
                    String propFile = props.getProperty("BeldeTia");
                    if (propFile != null) {
                        f = new File(getCWD(), styleDirectory + "/" + propFile);
                    } else if (props.stringPropertyNames().iterator().hasNext()) {
                        String propName = props.stringPropertyNames().iterator().next();
                        f = new File(getCWD(), styleDirectory + props.getProperty(propName));
                    }
                    if (f != null) {
                        FileReader reader = new FileReader(f);
                        retval.load(reader);
                        reader.close();
                        validateProperties(props);
                    }
                } catch (IOException e) {
                    // Any read failure, including a missing style file, returns null rather than
                    // empty properties.
                    return null;
                }
            }
            // Empty when the source is null, has no stream, or its index has no keys.
            return retval;
        }
    }
}
