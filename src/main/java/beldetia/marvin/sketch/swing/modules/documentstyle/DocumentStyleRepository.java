/*
 * Keeps the in-memory list of document styles and the property files behind them. Construction
 * loads the default style and the built-in styles listed in a bundled descriptor, both from the
 * classpath. It then loads the custom styles listed in a descriptor file in the settings directory
 * and sorts the list. Saving or removing a custom style writes or deletes its file, rewrites that
 * descriptor and updates the list to match. Style names are matched ignoring case, and read or
 * write errors are printed or logged rather than thrown.
 */
package beldetia.marvin.sketch.swing.modules.documentstyle;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.paint.internal.converters.CCUnitToPtConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores document styles for rendering. The style settings are stored in
 * property files.
 *
 *
 */
public class DocumentStyleRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentStyleRepository.class);

    public static final String DEFAULT_STYLE_NAME = "BeldeTia";

    private static final String DEFAULT_STYLE_PACKAGE = "/beldetia/marvin/styles/";
    private static final String STYLE_FILE_EXTENSION = ".properties";
    private static final String DEFAULT_STYLE_FILE_NAME = "default" + STYLE_FILE_EXTENSION;

    private static final String STYLE_FILE_DESCRIPTOR = "styles.properties";
    private static final String STYLE_FILE_DESCRIPTOR_COMMENTS = "Descriptor of custom journal style files.\n"
	    + "Format: Style name = Style file name";
    private static final String DEFAULT_STYLE_FILE_SETTINGS_DIR = "journal_styles";

    private static final String ERROR_MSG_CAN_NOT_LOAD_STYLES_PROPERTIES = "Can not read style properties file.\n";
    private static final String ERROR_MSG_CAN_NOT_CREATE_CUSTOM_STYLES_PROPERTIES = "Can not create custom styles.properties file.\n";
    private static final String ERROR_MSG_CAN_NOT_LOAD_STYLE = "Can not load style file from: ";
    private static final String ERROR_MSG_CAN_NOT_SAVE_STYLE = "Can not save style with empty name.";

    /**
     * Directory for the custom style files and their descriptor. It is created the first time
     * something is written there.
     */
    private File customStyleSettingsDirectory = null;
    /**
     * Kept in comparator order after construction and after each store. Lookups scan it linearly.
     */
    private final List<DocumentStyle> styles = new ArrayList<DocumentStyle>();

    public DocumentStyleRepository() {
        // The custom styles directory is resolved by DotfileUtil from the journal styles directory
        // name.
        this(DotfileUtil.getDotFile(DEFAULT_STYLE_FILE_SETTINGS_DIR));
    }

    public DocumentStyleRepository(File styleSettingsDirectory) {
        customStyleSettingsDirectory = styleSettingsDirectory;

	// The default style goes in first, then the built-ins. Custom styles are read only when the
	// directory already exists, so no descriptor file is created at this point on a first run.
	addDefaultStyle(styles);
	readBuiltinStyles(styles);

	if (styleSettingsDirectory.isDirectory()) {
	    readCustomStyles(styles);
	}
	Collections.sort(styles, new DocumentStyleComparator());
    }

    /////////////////////////////////////////////////////////////////
    // Attributes
    /////////////////////////////////////////////////////////////////

    /**
     * Returns a list of all the available document style definitions.
     */
    public List<DocumentStyle> getAvailableStyleDefinitons() {
        // A read-only view of the live list, so later stores and removals show through it.
        return Collections.unmodifiableList(styles);
    }

    /**
     * Returns a list of all the available document style names.
     */
    public List<String> getAvailableStyleNames() {
        // Builds a new list on each call, in the list's current sorted order.
        List<String> names = new ArrayList<String>();
        for (DocumentStyle style : styles) {
            names.add(style.getName());
        }
        return names;
    }

    /**
     * @return the default DocumentStyle created from Sketch style property 
     * file.
     */
    public DocumentStyle getDefaultStyle() {
	return getDocumentStyle(DEFAULT_STYLE_NAME);
    }

    public void storeCustomStyle(DocumentStyle style) {
        if (style.getName() == null || style.getName().isEmpty()) {
            throw new IllegalArgumentException(ERROR_MSG_CAN_NOT_SAVE_STYLE);
        }

        // A copy is stored, so later edits to the caller's style do not change the listed one. The
        // copy is switched to the point converter, the same converter that styles loaded from
        // files get.
        DocumentStyle newStyle = new DocumentStyle(style);
        newStyle.setUnitConverter(CCUnitToPtConverter.getInstance());
        // The style file is named after the style, so the name must be usable as a file name. A
        // write failure is only printed, and the list and descriptor are still updated.
        storeProperties(newStyle.getSettings(), new File(customStyleSettingsDirectory,
                newStyle.getName() + STYLE_FILE_EXTENSION),
                "");
        // A custom style already stored under this name is replaced in the list, matching the
        // overwritten style file and descriptor entry.
        int existingIdx = findDocumentStyleIndex(newStyle.getName());
        // A built-in style with the same name is not removed, so the list then holds both.
        if (existingIdx >= 0 && !styles.get(existingIdx).isBuiltInStyle()) {
            styles.remove(existingIdx);
        }
        styles.add(newStyle);

        Collections.sort(styles, new DocumentStyleComparator());

        // The descriptor is reloaded from disk, and created empty if missing. The name-to-file
        // entry is added or replaced, and the descriptor is written back.
        Properties customStyleDescriptor = loadCustomStyleDescriptor();
        customStyleDescriptor.setProperty(newStyle.getName(), newStyle.getName() + STYLE_FILE_EXTENSION);
        storeCustomStyleDescriptor(customStyleDescriptor, new File(customStyleSettingsDirectory,
                STYLE_FILE_DESCRIPTOR));
    }

    public void removeCustomStyle(String name) {
        // The result of delete is ignored, so a missing file does not stop the removal.
        File f = new File(customStyleSettingsDirectory, name + STYLE_FILE_EXTENSION);
        f.delete();

        // The name must match a listed style. Otherwise the index is -1, and remove throws
        // IndexOutOfBoundsException after the file deletion has already been attempted.
        styles.remove(findDocumentStyleIndex(name));

        Properties customStyleDescriptor = loadCustomStyleDescriptor();
        customStyleDescriptor.remove(name);
        storeCustomStyleDescriptor(customStyleDescriptor, new File(customStyleSettingsDirectory,
                STYLE_FILE_DESCRIPTOR));
    }

    /////////////////////////////////////////////////////////////////
    // Document style property file load/save
    /////////////////////////////////////////////////////////////////

    /**
     * @return the style definition with the given style name or null if a style
     *         with this name does not exist in the list.
     */
    public DocumentStyle getDocumentStyle(String name) {
        int idx = findDocumentStyleIndex(name);
        if (idx >= 0 && idx < styles.size()) {
            return styles.get(idx);
        }
        return null;
    }

    private void addDefaultStyle(List<DocumentStyle> to) {
	String stylePath = DEFAULT_STYLE_PACKAGE + DEFAULT_STYLE_FILE_NAME;
        addStyleProperty(to, getClass().getResource(stylePath), DEFAULT_STYLE_NAME, true);
    }

    private void readCustomStyles(List<DocumentStyle> to) {
	Properties customStyleProps = loadCustomStyleDescriptor();

        loadCustomStyles(to, customStyleProps);
    }

    private void readBuiltinStyles(List<DocumentStyle> to) {
        Properties props = loadBuiltinStyleDescriptor();

        loadStyles(to, props);
    }

    private void loadCustomStyles(List<DocumentStyle> to, Properties descriptor) {
	// stringPropertyNames returns a separate set, so entries can be removed from the descriptor
	// inside this loop.
	for (String key : descriptor.stringPropertyNames()) {
	    String stylePath = customStyleSettingsDirectory + System.getProperty("file.separator")
		    + descriptor.getProperty(key);
	    File styleFile = new File(stylePath);
	    // An entry whose file is gone is dropped, and the descriptor is rewritten at once, so that
	    // entry is not looked for again at the next start.
	    if (!styleFile.exists()) {
                descriptor.remove(key);
                storeCustomStyleDescriptor(descriptor, new File(customStyleSettingsDirectory,
                        STYLE_FILE_DESCRIPTOR));
		continue;
	    }

	    try {
                // The descriptor key becomes the style name, and the style is marked as not
                // built-in.
                addStyleProperty(to, styleFile.toURI().toURL(), key, false);
	    } catch (MalformedURLException e) {
		System.err.println(ERROR_MSG_CAN_NOT_LOAD_STYLE + stylePath);
	    }
	}
    }

    private void loadStyles(List<DocumentStyle> to, Properties descriptor) {
	for (String key : descriptor.stringPropertyNames()) {
	    String stylePath = DEFAULT_STYLE_PACKAGE + descriptor.getProperty(key);
            // Built-in style files are classpath resources under the styles package. The file name
            // is trimmed before the lookup.
            addStyleProperty(to, getClass().getResource(stylePath.trim()), key, true);
	}
    }

    private void addStyleProperty(List<DocumentStyle> to, URL stylePath, String styleName, boolean builtIn) {
        // StyleProperties reads lazily, but the DocumentStyle constructor reads every known key,
        // so the file is actually read here.
        DocumentStyle readStyle = new DocumentStyle(styleName, new StyleProperties(stylePath), CCUnitToPtConverter.getInstance());
        readStyle.setBuiltInStyle(builtIn);
        to.add(readStyle);
    }

    private Properties loadBuiltinStyleDescriptor() {
        Properties props = new Properties();
        try (InputStream resourceAsStream = this.getClass().getResourceAsStream(DEFAULT_STYLE_PACKAGE +
                         STYLE_FILE_DESCRIPTOR)) {
            props.load(resourceAsStream);
        } catch (IOException e) {
            System.err.println(ERROR_MSG_CAN_NOT_LOAD_STYLES_PROPERTIES + e.getMessage());
        }
        return props;
    }

    private Properties loadCustomStyleDescriptor() {
        Properties customStyleDescriptor = new Properties();
        File customStyleDescriptorFile = new File(customStyleSettingsDirectory, STYLE_FILE_DESCRIPTOR);
        // Creating the file first lets FileInputStream open it without failing on a first run.
        createCustomStyleDescriptorFileIfNotExists(customStyleDescriptorFile);
        try (FileInputStream inStream = new FileInputStream(customStyleDescriptorFile)) {
            customStyleDescriptor.load(inStream);
        } catch (IOException e) {
            System.err.println(ERROR_MSG_CAN_NOT_LOAD_STYLES_PROPERTIES + e.getMessage());
        }
        return customStyleDescriptor;
    }

    private void createCustomStyleDescriptorFileIfNotExists(File customStyleDescriptorFile) {
        if (!customStyleDescriptorFile.exists()) {
            storeCustomStyleDescriptor(new Properties(), customStyleDescriptorFile);
        }
    }

    private void storeCustomStyleDescriptor(Properties customStyleDescriptor, File styleDescriptorFile) {
        storeProperties(customStyleDescriptor, styleDescriptorFile, STYLE_FILE_DESCRIPTOR_COMMENTS);
    }

    private void storeProperties(Properties customStyleProps, File propertyFile, String comments) {
        // Parent directories are created on demand, which is how the custom styles directory comes
        // to exist.
        if (!propertyFile.getParentFile().isDirectory()) {
            propertyFile.getParentFile().mkdirs();
        }
        try (FileWriter writer = new FileWriter(propertyFile)) {
            customStyleProps.store(writer, comments);
        } catch (IOException e) {
            System.err.println(ERROR_MSG_CAN_NOT_CREATE_CUSTOM_STYLES_PROPERTIES + e.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////
    // Utils
    /////////////////////////////////////////////////////////////////

    private int findDocumentStyleIndex(String name) {
        int i = 0;
        // The first match wins, ignoring case. Returns -1 when no name matches.
        while (i < styles.size() && !styles.get(i).getName().equalsIgnoreCase(name)) {
            ++i;
        }
        return i < styles.size() ? i : -1;
    }

    /**
     * Comparator for document styles.
     * Rules:
     * <ul>
     * <li> builtin style < custom style
     * <li> BeldeTia style < any other builtin or custom
     * </ul>
     */
    private static class DocumentStyleComparator implements Comparator<DocumentStyle> {
        @Override
        public int compare(DocumentStyle leftSideStyle, DocumentStyle rightSideStyle) {
            // The default-name check uses exact case, unlike lookups. Example: built-ins Alpha and
            // beta plus custom Aardvark sort as the default style, Alpha, beta, Aardvark.
            if (leftSideStyle.getName().equals(DEFAULT_STYLE_NAME)) {
                return -1;
            } else if (rightSideStyle.getName().equals(DEFAULT_STYLE_NAME)) {
                return 1;
            } else if (leftSideStyle.isBuiltInStyle() && !rightSideStyle.isBuiltInStyle()) {
                return -1;
            } else if (rightSideStyle.isBuiltInStyle() && !leftSideStyle.isBuiltInStyle()) {
                return 1;
            } else {
                return leftSideStyle.getName().compareToIgnoreCase(rightSideStyle.getName());
            }
        }
    }

    /**
     * Properties that reads its URL on first access instead of at construction. Each overridden
     * reader and remover calls ensureLoaded first.
     */
    private static class StyleProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private final URL resource;
	/**
	 * Set after the first read attempt, whether or not that attempt succeeded.
	 */
	private boolean loaded = false;

	private StyleProperties(URL resource) {
	    super();
	    this.resource = resource;
	}

	/**
	 * Synchronized so concurrent first accesses read the resource only once. put is not
	 * overridden, so load filling the table does not call back into ensureLoaded.
	 */
	private synchronized void ensureLoaded() {
	    if (!loaded) {
		try (InputStream resourceIS = resource.openStream()) {
		    load(resourceIS);
		} catch (IOException e) {
		    LOGGER.error("Failed to load style properties: " + resource);
		} finally {
		    // A failed read is logged and still marks the table as loaded, so it is not retried
		    // and the properties stay empty.
		    loaded = true;
		}
	    }
	}

	@Override
	public String getProperty(String key) {
	    ensureLoaded();
	    return super.getProperty(key);
	}

	@Override
	public synchronized Object get(Object key) {
	    ensureLoaded();
	    return super.get(key);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
	    ensureLoaded();
	    return super.keys();
	}

	@Override
	public synchronized Enumeration<Object> elements() {
	    ensureLoaded();
	    return super.elements();
	}

	@Override
	public synchronized boolean contains(Object value) {
	    ensureLoaded();
	    return super.contains(value);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
	    ensureLoaded();
	    return super.containsKey(key);
	}

	@Override
	public synchronized Object remove(Object key) {
	    ensureLoaded();
	    return super.remove(key);
	}

	@Override
	public Set<Object> keySet() {
	    ensureLoaded();
	    return super.keySet();
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
	    ensureLoaded();
	    return super.entrySet();
	}

	@Override
	public Collection<Object> values() {
	    ensureLoaded();
	    return super.values();
	}
    }
}
