/*
 * Provides a classpath stream for one style file chosen through an index. toInputStream reads the
 * properties resource at path/directoryName/sourceListName and picks the entry named
 * styleNameToLoad. If no name was given, it uses the first key the iterator returns. It then opens
 * path/directoryName/<that entry's value> as a resource.
 */
package beldetia.marvin.sketch.swing.modules.textstyle;

import beldetia.util.settings.SettingsSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StyleSettingsSource implements SettingsSource {

    private static final String FILE_PATH_SEPARATOR = "/";

    private final String path;
    private final String directoryName;
    private final String sourceListName;
    private final String styleNameToLoad;

    public StyleSettingsSource(String path, String directoryName, String sourceListName) {
        this(path, directoryName, sourceListName, null);
    }

    public StyleSettingsSource(String path, String directoryName, String sourceListName, String styleNameToLoad) {
        this.path = path;
        this.directoryName = directoryName;
        this.sourceListName = sourceListName;
        this.styleNameToLoad = styleNameToLoad;
    }

    @Override
    public InputStream toInputStream() {
        Properties list = new Properties();
        String name = path + FILE_PATH_SEPARATOR + directoryName + FILE_PATH_SEPARATOR + sourceListName;
        try (InputStream resourceAsStream = StyleSettingsSource.class.getResourceAsStream(name)) {
            list.load(resourceAsStream);
            // An index with no entries yields null instead of a stream.
            if (list.isEmpty()) {
                return null;
            }
            // Example: with styleNameToLoad "default" and an index line default=plain.properties,
            // the resource opened is path/directoryName/plain.properties.
            String styleFileName = styleNameToLoad != null ? list.getProperty(styleNameToLoad) :
                    list.getProperty(list.stringPropertyNames().iterator().next());
            return StyleSettingsSource.class.getResourceAsStream(path + FILE_PATH_SEPARATOR + directoryName +
                    FILE_PATH_SEPARATOR + styleFileName);
        } catch (IOException e) {
            // A failure while reading the index also yields null.
            return null;
        }
    }
}
