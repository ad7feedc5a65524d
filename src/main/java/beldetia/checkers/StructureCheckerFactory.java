/*
 * Builds StructureChecker instances from checker ids that XML configurations map to classes.
 * getMap parses an internal and an optional external configuration with one SAX parser, validated
 * against the schema resource when it is found. CheckerFactoryHandler fills an id-to-class map,
 * and for bundle elements in the external file it loads override texts into the shared static
 * Properties. getChecker looks up the class, picks a public constructor by whether parameters are
 * given, and applies name, message, description and icon overrides from those properties.
 * getInstance caches factories in a Hashtable keyed by "default" or by the two paths.
 */
package beldetia.checkers;

import beldetia.common.util.DotfileUtil;

import com.beldetia.common.annotations.PublicApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All instances read EXTERNAL_OVERRIDE_PROPERTIES, so a bundle loaded while building any factory's
 * map changes the descriptors of checkers created by every factory.
 */
@Deprecated
@PublicApi
public final class StructureCheckerFactory {

    /**
     * Marvin cache id for default structure checker factory.
     */
    public static final String DEFAULT = "default";

    /**
     * The file name of the internal checker configuration resource
     */
    public static final String CHECKERCONFIG_XML = "checkerconfig.xml";

    /**
     * The file name of the user defined checker configuration file
     */
    public static final String USER_DEFINED_CHECKERCONFIG_XML = "userdefinedcheckers.xml";

    /**
     * The path of the default checker configuration resource
     */
    public static final String DEFAULT_CONFIGURATION_PATH = "/beldetia/checkers/resource/defaultcheckerconfig.xml";

    /**
     * The path of the default checker configuration schema
     */
    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/checkers/resource/checkerconfig.xsd";

    /**
     * Holds texts keyed "<checkerId>.<attribute>", for example "valence.name" or "valence.help".
     * It is filled only by bundle elements of external configurations and is never cleared, so
     * each load adds keys or replaces existing ones.
     */
    private static final Properties EXTERNAL_OVERRIDE_PROPERTIES = new Properties();

    private final static String CHECKER_PACKAGE_PREFIX = "beldetia.checkers";

    /**
     * This must stay below EXTERNAL_OVERRIDE_PROPERTIES: static fields initialize in textual
     * order, and a null Properties here would make the handler skip bundle elements. The external
     * stream comes from the user dotfile and is null when that file is absent.
     */
    private static final Map<String, Class<StructureChecker>> DEFAULT_MAP = getMap(StructureCheckerFactory.class.getResourceAsStream(DEFAULT_CONFIGURATION_PATH), getExternalStream(), EXTERNAL_OVERRIDE_PROPERTIES);

    /**
     * Keys are DEFAULT or "path|externalPath", and entries are never removed.
     */
    private static final Map<String, StructureCheckerFactory> FACTORY_CACHE = new Hashtable<>();

    /**
     * Either the shared DEFAULT_MAP or a map built for this instance alone. When it is empty,
     * getChecker falls back to resolving ids as class names.
     */
    private Map<String, Class<StructureChecker>> map;

    /**
     * Create a structure check factory with default checkers.
     */
    @Deprecated
    public StructureCheckerFactory() {
        // Shares the static map rather than copying it, so the in-place refill done by
        // reloadDefaultMap is visible to every default-constructed factory.
        this.map = DEFAULT_MAP;
    }

    /**
     * Create a new StructureCheckerFactory instance with default and optional checkers.
     * To create a factory from streams, use {@link #StructureCheckerFactory(InputStream, InputStream)}
     *
     * @param path path to the internal checker definition xml
     * @param externalPath path to the external checker definition xml
     */
    @Deprecated
    public StructureCheckerFactory(final String path, final String externalPath) {
        InputStream internalCheckerConfigStream = null;
        InputStream externalCheckerConfigStream = null;
        try {
            if (path != null) {
                // path is resolved as a class resource, so a leading slash makes it absolute on
                // the classpath. A missing resource gives null, and getMap then skips the internal
                // parse.
                internalCheckerConfigStream = getClass().getResourceAsStream(path);
            }
            if (externalPath != null) {
                final File file = new File(externalPath);
                // A missing, unreadable or directory path leaves the external stream null instead
                // of failing, and only the internal configuration is used.
                if (file.isFile() && file.canRead()) {
                    externalCheckerConfigStream = new FileInputStream(file);
                }
            }
            this.map = getMap(internalCheckerConfigStream, externalCheckerConfigStream, EXTERNAL_OVERRIDE_PROPERTIES);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            this.map.clear();
        } finally {
            // getMap closes both streams itself, so these closes repeat that work after a normal
            // run.
            if (internalCheckerConfigStream != null) {
                try {
                    internalCheckerConfigStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (externalCheckerConfigStream != null) {
                try {
                    externalCheckerConfigStream.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * Create a new StructureCheckerFactory instance with the checkers defined in the given configurations.
     *
     * @param internalCheckerConfigStream stream of the internal checker definition xml
     * @param externalCheckerConfigStream stream of the external checker definition xml
     */
    @Deprecated
    public StructureCheckerFactory(final InputStream internalCheckerConfigStream, final InputStream externalCheckerConfigStream) {
        // getMap closes both streams, so callers must not reuse them afterwards. Either argument
        // may be null to skip that configuration.
        this.map = getMap(internalCheckerConfigStream, externalCheckerConfigStream, EXTERNAL_OVERRIDE_PROPERTIES);
    }

    /**
     * Get list of available checkers
     * @return list of structure checkers
     * @see StructureChecker#isAvailable() 
     */
    public List<StructureChecker> getAvailableCheckers() {
        // Every id is built with an empty parameter map, so only classes with a usable public
        // no-argument constructor yield real checkers. getChecker never returns null, so ids that
        // cannot be built still reach isAvailable as an InvalidChecker.
        final List<StructureChecker> list = new ArrayList<>();
        for (final String id : this.map.keySet()) {
            final StructureChecker checker = getChecker(id, Collections.<String, String>emptyMap());
            if (checker.isAvailable()) {
                list.add(checker);
            }
        }
        return list;
    }

    /**
     * Parses the internal stream first and then the external stream into the same map, so an
     * external checker with an id already defined internally replaces it. Any SAX, IO or parser
     * configuration error in either parse empties the whole map, including entries from an
     * internal parse that succeeded.
     */
    private static Map<String, Class<StructureChecker>> getMap(final InputStream internalCheckerConfigStream, final InputStream externalCheckerConfigStream, final Properties properties) {
        final Map<String, Class<StructureChecker>> map = new HashMap<>();
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // When the schema resource is absent, parsing runs without validation.
            final URL schemaURL = StructureCheckerFactory.class.getResource(DEFAULT_CONFIGURATION_SCHEMA);
            if (schemaURL != null) {
                final SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                final Schema schema = sf.newSchema(schemaURL);
                try {
                    // Parsers without validation support throw here, and catching that lets
                    // parsing continue unvalidated.
                    factory.setSchema(schema);
                } catch (final UnsupportedOperationException ignored) {
                    // parser does not support schema validation
                }
            }
            final SAXParser parser = factory.newSAXParser();
            parser.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "false");
            if (internalCheckerConfigStream != null) {
                // The internal handler gets no Properties, so bundle elements in the internal file
                // have no effect.
                parser.parse(internalCheckerConfigStream, new CheckerFactoryHandler(map));
            }
            if (externalCheckerConfigStream != null) {
                // Passing true makes bundle base paths open through DotfileUtil rather than as
                // class resources.
                parser.parse(externalCheckerConfigStream, new CheckerFactoryHandler(map, properties, true));
            }
        } catch (final SAXException | IOException | ParserConfigurationException e) {
            map.clear();
        } finally {
            if (internalCheckerConfigStream != null) {
                try {
                    internalCheckerConfigStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (externalCheckerConfigStream != null) {
                try {
                    externalCheckerConfigStream.close();
                } catch (final IOException ignored) {
                }
            }
        }
        // Never null. The map is empty after a failure or when both streams are null.
        return map;
    }

    /**
     * Get the structure checker by its ID
     * @param checkerId id of the checker
     * @param params parameters
     * @return structure checker or InvalidChecker
     */
    public StructureChecker getChecker(final String checkerId, final Map<String, String> params) {
        Class<?> checkerClass = null;
        try {
            // With an empty map the id is appended to "beldetia.checkers", with a dot inserted
            // unless the id already begins with one, to name a class in that package.
            checkerClass = this.map.isEmpty() ? Class.forName(CHECKER_PACKAGE_PREFIX + (checkerId.startsWith(".") ? "" : ".") + checkerId) : this.map.get(checkerId);
        } catch (final ClassNotFoundException cnfe) {
            checkerClass = null;
        }
        // A null class means the id is absent from a non-empty map or the class name did not
        // resolve. Both cases fall through to the InvalidChecker at the end.
        if (checkerClass != null) {
            // Constructors are tried in the order getConstructors returns them, and the first that
            // builds an instance wins. For example, with params {"a":"1"} and constructors () and
            // (Map), only the one-argument constructor is tried. A one-argument constructor that
            // does not accept a Map throws IllegalArgumentException, which is caught so the next
            // constructor is tried.
            for (final Constructor<?> constructor : checkerClass.getConstructors()) {
                StructureChecker checker = null;
                if (params.isEmpty() && constructor.getParameterTypes().length == 0) {
                    try {
                        // A null argument array is accepted for a zero-argument constructor.
                        checker = (StructureChecker) constructor.newInstance((Object[]) null);
                    } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException | InstantiationException cnfe) {
                        checker = null;
                    }
                } else if (!params.isEmpty() && constructor.getParameterTypes().length == 1) {
                    try {
                        checker = (StructureChecker) constructor.newInstance(params);
                    } catch (final IllegalArgumentException | InvocationTargetException 
                            | IllegalAccessException | InstantiationException cnfe) {
                        checker = null;
                    }
                }
                if (checker != null) {
                    // Overrides are looked up with the id exactly as passed and applied to the new
                    // instance's descriptor on each call. Only keys that are present change a
                    // field, and the rest keep the checker's own values.
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".name")) {
                        checker.getDescriptor().setName(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".name"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".localMenuName")) {
                        checker.getDescriptor().setLocalMenuName(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".localMenuName"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".help")) {
                        checker.getDescriptor().setHelpText(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".help"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".noErrorMessage")) {
                        checker.getDescriptor().setNoErrorMessage(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".noErrorMessage"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".oneErrorMessage")) {
                        checker.getDescriptor().setOneErrorMessage(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".oneErrorMessage"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".moreErrorMessage")) {
                        checker.getDescriptor().setMoreErrorMessage(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".moreErrorMessage"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".description")) {
                        checker.getDescriptor().setDescription(EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".description"));
                    }
                    if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(checkerId + ".icon")) {
                        final String iconPath = EXTERNAL_OVERRIDE_PROPERTIES.getProperty(checkerId + ".icon");
                        // An empty icon path, or one not found as a resource relative to this
                        // class, leaves the checker's own icon unchanged.
                        if (!"".equals(iconPath)) {
                            final URL imgURL = getClass().getResource(iconPath);
                            if (imgURL != null) {
                                checker.getDescriptor().setIconPath(iconPath);
                            }
                        }
                    }
                    return checker;
                }
            }
        }
        // This text is returned for every failure, including an unknown id or a constructor that
        // threw.
        return new InvalidChecker("Checker defined by \"" + checkerId + "\" can not have parameters!");
    }

    //----------------------- file handling -----------------------------

    private static InputStream getExternalStream() {
        InputStream externalStream = null;
        try {
            // The user-defined configuration file is looked up through DotfileUtil. The returned
            // stream is closed later by getMap.
            externalStream = new FileInputStream(DotfileUtil.getDotFile(USER_DEFINED_CHECKERCONFIG_XML));
        } catch (final FileNotFoundException e) {
            // no user defined checker configuration
            externalStream = null;
        }
        return externalStream;
    }

    /**
     * Receives the map by reference, so the internal and external parses both write into the one
     * map that getMap returns.
     */
    private final static class CheckerFactoryHandler extends DefaultHandler {

        Map<String, Class<StructureChecker>> map;
        /**
         * Null for the internal parse, which makes startElement ignore bundle elements.
         */
        Properties properties;
        /**
         * Chooses how bundle base paths are opened: through DotfileUtil when true, and as class
         * resources when false.
         */
        final boolean isExternal;

        CheckerFactoryHandler(final Map<String, Class<StructureChecker>> map) {
            this(map, null, false);
        }

        CheckerFactoryHandler(final Map<String, Class<StructureChecker>> map, final Properties properties, final boolean isExternal) {
            this.map = map;
            this.properties = properties;
            this.isExternal = isExternal;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
            if ("bundle".equals(qName) && this.properties != null) {
                InputStream inStream = null;
                try {
                    try {
                        // An IOException while opening or reading the bundle is ignored, so a
                        // missing bundle does not abort the parse. Keys already loaded stay in
                        // place.
                        inStream = isExternal ? DotfileUtil.open(attributes.getValue("base")) : getClass().getResourceAsStream(attributes.getValue("base"));
                        this.properties.load(inStream);
                    } catch (final IOException ignore) {
                    }
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (final IOException ignored) {
                        }
                    }
                }
            } else if ("checker".equals(qName)) {
                // The jar attribute is optional. A readable file path is turned into a file URL,
                // and anything else is tried as a URL string. Each checker element with a jar gets
                // its own URLClassLoader, whose parent is this class's loader.
                final String path = attributes.getValue("jar");
                ClassLoader loader = getClass().getClassLoader();
                if (path != null && !"".equals(path)) {
                    URL url = null;
                    try {
                        final File file = new File(path);
                        if (file != null && file.canRead() && file.isFile()) {
                            url = file.toURI().toURL();
                        } else {
                            url = new URL(path);
                        }
                        loader = URLClassLoader.newInstance(new URL[]{url}, getClass().getClassLoader());
                    } catch (MalformedURLException m) {
                        // A malformed URL is logged, and the class is then looked up with this
                        // class's own loader.
                        Logger.getLogger(getClass().getName()).log(Level.INFO, "Can not get URL for file, falling back to default classloader.", m);
                    }
                }
                try {
                    // Loading without initialization defers static initializers until getChecker
                    // first builds an instance. A duplicate id replaces the earlier entry. A class
                    // that cannot be found is reported and skipped, and parsing goes on with the
                    // next element.
                    this.map.put(attributes.getValue("id"), (Class<StructureChecker>) Class.forName(attributes.getValue("class"), false, loader));
                } catch (final ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //----------------------- reload & refresh -----------------------------
    /**
     * Reloads the default map.
     * Call this method if the user defined checkers are altered.
     */
    public static void reloadDefaultMap() {
        // Cleared and refilled in place rather than replaced, because the field is final and
        // factories hold the same map. The map is empty between these steps, and override
        // properties are not cleared, so keys from earlier bundles remain unless a new bundle
        // replaces them.
        DEFAULT_MAP.clear();
        final Map<String, Class<StructureChecker>> map = getMap(StructureCheckerFactory.class.getResourceAsStream(DEFAULT_CONFIGURATION_PATH), getExternalStream(), EXTERNAL_OVERRIDE_PROPERTIES);
        for (final String key : map.keySet()) {
            DEFAULT_MAP.put(key, map.get(key));
        }
    }

    //----------------------- Caching section -----------------------------

    /**
     * Returns the cached default factory, creating and caching it on first use.
     */
    public static StructureCheckerFactory getInstance() {
        // The first call creates the default factory and later calls return that same instance.
        if (FACTORY_CACHE.containsKey(DEFAULT)) {
            return FACTORY_CACHE.get(DEFAULT);
        }
        final StructureCheckerFactory factory = new StructureCheckerFactory();
        FACTORY_CACHE.put(DEFAULT, factory);
        return factory;
    }

    /**
     * Creates or returns a StructureCheckerFactory instance depending on whether is in the factory cache or not. 
     * 
     * @param path path to the internal checker definition xml
     * @param externalPath path to the external checker definition xml
     * @return the cached or newly created factory
     */
    public static StructureCheckerFactory getInstance(final String path, final String externalPath) {
        // A null path becomes the text "null", so ("/a.xml", null) is cached under "/a.xml|null".
        // Identical path pairs always share one factory and its map.
        final String factoryId = path + '|' + externalPath;
        if (FACTORY_CACHE.containsKey(factoryId)) {
            return FACTORY_CACHE.get(factoryId);
        }
        final StructureCheckerFactory factory = new StructureCheckerFactory(path, externalPath);
        FACTORY_CACHE.put(factoryId, factory);
        return factory;
    }
}
