package beldetia.fixers;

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
 * Factory for {@link StructureFixer}s. The default factory contains the
 * available {@link StructureFixer} extensions in the runtime environment. Each
 * fixer must implement {@link StructureFixer} interface. The list of default
 * fixers are configured in the <b>defaultfixerfactoryconfig.xml</b>.
 *
 */
@Deprecated
@PublicApi
public class StructureFixerFactory {

    /**
     * Name of the StructureFixerFactory's configuration file.
     */
    public static final String FIXERFACTORYCONFIG_XML =
            "fixerfactoryconfig.xml";
    private static final String DEFAULT_CONFIGURATION_PATH =
            "/beldetia/fixers/resource/defaultfixerfactoryconfig.xml";
    private static final String DEFAULT_CONFIGURATION_SCHEMA =
            "/beldetia/fixers/resource/fixerconfiguration.xsd";
    /**
     * Shared by every factory: bundles read from any external configuration accumulate here and
     * override fixer names, descriptions and priorities by id, as "<id>.name", "<id>.description"
     * and "<id>.priority".
     */
    private static final Properties EXTERNAL_OVERRIDE_PROPERTIES =
            new Properties();
    /**
     * Priorities from the "priority" attribute of fixer entries, keyed by fixer id. Shared across
     * all factories and cleared only by reloadDefaults, so a custom configuration also adds
     * entries here.
     */
    private static final Map<String, Integer> DEFAULT_PRIORITY_MAP =
            new HashMap<>();
    /**
     * Built once at class load from the bundled configuration plus the user's dot file; the
     * default constructor shares this map, and reloadDefaults refills it in place so existing
     * default factories see the new entries.
     */
    private static final Map<String, Class<StructureFixer>> DEFAULT_MAP =
            getFixerIdFixerClassMap(StructureFixerFactory.class.getResourceAsStream(
                    DEFAULT_CONFIGURATION_PATH), getExternalStream(),
            EXTERNAL_OVERRIDE_PROPERTIES);
    private Map<String, Class<StructureFixer>> fixerIdFixerClassMap;
    private boolean initialized = false;
    private final List<StructureFixer> fixers = new ArrayList<>();
    private final Map<String, StructureFixer> fixerIdFixerMap = new HashMap<>();

    /**
     * Constructs a factory to load the default {@link StructureFixer}s. The
     * configuration of the default fixers is in the
     * <b>defaultfixerfactoryconfig.xml</b>.
     */
    public StructureFixerFactory() {
        // The default map is shared, not copied, so reloadDefaults changes what this factory loads
        // on its next initialization.
        fixerIdFixerClassMap = DEFAULT_MAP;
    }

    /**
     * Constructs a factory with the fixer mappings defined in the given
     * configuration file.
     *
     * @param fixerConfig the configuration file for fixer mappings. Can
     * be null.
     */
    public StructureFixerFactory(String fixerConfig) {
        this(fixerConfig, null);
    }

    /**
     * Constructs a factory with the fixer mappings defined in the given
     * configuration files.
     *
     * @param internalFixerConfig configuration file for fixer mappings with a
     * fixer id, class and human readable properties. The class must implement
     * StructureFixer interface.
     * @param externalFixerConfig configuration file for fixer mappings. Can be
     * null.
     */
    public StructureFixerFactory(String internalFixerConfig,
            String externalFixerConfig) {
        // A missing internal file also drops the external one: the whole mapping becomes empty.
        try {
            fixerIdFixerClassMap = getFixerIdFixerClassMap(
                    internalFixerConfig != null ? new FileInputStream(
                            internalFixerConfig)
                            : null, externalFixerConfig != null ? 
                            new FileInputStream(
                            externalFixerConfig) : null,
                    EXTERNAL_OVERRIDE_PROPERTIES);
        } catch (FileNotFoundException e) {
            // The field is still null at this point on every path, so the immutable empty map is
            // what gets assigned.
            if (fixerIdFixerClassMap != null) {
                fixerIdFixerClassMap.clear();
            } else {
                fixerIdFixerClassMap = Collections.<String, Class<StructureFixer>>emptyMap();
            }
        }
    }

    /**
     * Constructs a factory with the fixer mappings defined in the given input
     * streams.
     *
     * @param internalFixerConfig input stream of fixer mappings with a fixer id,
     * class and human readable properties. The class must implement
     * StructureFixer interface.
     * @param externalFixerConfig input stream of fixer mappings.
     */
    public StructureFixerFactory(InputStream internalFixerConfig,
            InputStream externalFixerConfig) {
        // Either stream may be null; a null stream is simply not parsed.
        fixerIdFixerClassMap = getFixerIdFixerClassMap(internalFixerConfig,
                externalFixerConfig, EXTERNAL_OVERRIDE_PROPERTIES);
    }

    /**
     * Get the {@link StructureFixer} with the given id.
     *
     * @param fixerId the id of the fixer
     * @return the fixer with the given id
     */
    public StructureFixer getFixer(String fixerId) {
        // Fixers are created lazily on first access and cached until reload resets the flag.
        if (!initialized) {
            initialize();
        }
        return fixerIdFixerMap.get(fixerId);
    }

    /**
     * Get all configured {@link StructureFixer}s.
     *
     * @return the configured fixers.
     */
    public List<StructureFixer> getFixers() {
        if (!initialized) {
            initialize();
        }
        // Returns the live internal list, not a copy.
        return fixers;
    }

    /**
     * Instantiates the configured fixer classes through their no-argument
     * constructors and applies the overridden names, descriptions and
     * priorities.
     */
    private void initialize() {
        // Set before the loop so a failing instantiation is not retried on the next access.
        initialized = true;
        for (String id : fixerIdFixerClassMap.keySet()) {
            Class<StructureFixer> fixerClass = fixerIdFixerClassMap.get(id);
            // Only public constructors are seen here; a class without a public no-argument
            // constructor yields no fixer and is skipped silently.
            for (Constructor<?> constructor : fixerClass.getConstructors()) {
                if (constructor.getParameterTypes().length == 0) {
                    StructureFixer fixer;
                    try {
                        fixer = (StructureFixer) constructor.newInstance(
                                (Object[]) null);
                    } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
                        // Any construction failure drops the fixer instead of failing the whole
                        // factory.
                        fixer = null;
                    }
                    if (fixer != null) {
                        if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(
                                id + ".name")) {
                            fixer.getDescriptor().setName(
                                   EXTERNAL_OVERRIDE_PROPERTIES.getProperty(
                                                   id + ".name"));
                        }
                        if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(
                                id + ".description")) {
                            fixer.getDescriptor()
                                    .setDescription(
                                            EXTERNAL_OVERRIDE_PROPERTIES
                                                    .getProperty(id + ".description"));
                        }
                        // An override priority wins over the configured one; a non-numeric
                        // override is ignored and leaves the fixer's own priority untouched,
                        // without falling back to the configured value.
                        if (EXTERNAL_OVERRIDE_PROPERTIES.containsKey(
                                id + ".priority")) {
                            try {
                                int priority = Integer.parseInt(
                                        EXTERNAL_OVERRIDE_PROPERTIES
                                                .getProperty(id + ".priority"));
                                fixer.getDescriptor().setPriority(priority);
                            } catch (NumberFormatException e) {
                                // Do nothing
                            }
                        } else if (DEFAULT_PRIORITY_MAP.containsKey(id)) {
                            fixer.getDescriptor().setPriority(
                                    DEFAULT_PRIORITY_MAP.get(id).intValue());
                        }
                        // Fixers are listed in hash map key order, not configuration order and not
                        // by priority.
                        fixers.add(fixer);
                        // Later ids never replace earlier ones here because map keys are unique.
                        fixerIdFixerMap.put(id, fixer);
                    }
                }
            }
        }
    }

    /**
     * Parses the given configuration streams into a fixer id to fixer class
     * map. On a parsing error the returned map is empty.
     */
    private static Map<String, Class<StructureFixer>> getFixerIdFixerClassMap(
            InputStream internalFixerConfigStream,
            InputStream externalFixerConfigStream,
            Properties externalOverrideProperties) {
        // Both streams fill the same map, so an external entry with an existing id replaces the
        // internal class.
        Map<String, Class<StructureFixer>> map = new HashMap<>();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // External general entities are turned off so configuration files cannot pull in
            // outside content.
            factory.setFeature("http://xml.org/sax/features/external-general-entities",
                    false);
            URL schemaURL = StructureFixerFactory.class.getResource(
                    DEFAULT_CONFIGURATION_SCHEMA);
            // Without the schema on the classpath the files are parsed unvalidated.
            if (schemaURL != null) {
                Schema schema = SchemaFactory.newInstance(
                       "http://www.w3.org/2001/XMLSchema").newSchema(
                        schemaURL);
                try {
                    factory.setSchema(schema);
                } catch (UnsupportedOperationException e) {
                    // Validation is not a vital part of the method
                }
            }
            SAXParser parser = factory.newSAXParser();
            // Blocks fetching external DTDs during parsing.
            parser.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD",
                    "false");
            if (internalFixerConfigStream != null) {
                parser.parse(internalFixerConfigStream,
                        new FixerFactoryHandler(map));
            }
            if (externalFixerConfigStream != null) {
                parser.parse(externalFixerConfigStream, new FixerFactoryHandler(
                        map, externalOverrideProperties, true));
            }
        } catch (IOException | ParserConfigurationException | SAXException exception) {
            // Any parse error discards everything, including entries already read from the
            // internal stream.
            clearData(map);
        }
        return map;
    }

    private static void clearData(Map<String, Class<StructureFixer>> map) {
        map.clear();
    }

    /**
     * @return the stream of the user's fixer configuration dot file, or null
     * if it does not exist
     */
    private static InputStream getExternalStream() {
        // The user's configuration is optional; its absence only means no external overrides.
        try {
            return new FileInputStream(DotfileUtil.getDotFile(
                    FIXERFACTORYCONFIG_XML));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the fixer entries and property bundles of a configuration file.
     */
    private static class FixerFactoryHandler extends DefaultHandler {

        private final Map<String, Class<StructureFixer>> map;
        private final boolean isExternal;
        private final Properties properties;

        FixerFactoryHandler(Map<String, Class<StructureFixer>> map) {
            this(map,
                    false);
        }

        FixerFactoryHandler(Map<String, Class<StructureFixer>> map,
                boolean isExternal) {
            this(map,
                    null, isExternal);
        }

        FixerFactoryHandler(Map<String, Class<StructureFixer>> map,
                Properties properties, boolean isExternal) {
            this.map = map;
            this.properties = properties;
            this.isExternal = isExternal;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // Bundles are only honoured when a properties target is given, which happens only for
            // the external configuration.
            if ("bundle".equals(qName) && properties != null) {
                InputStream inStream = null;
                try {
                    // External bundles are resolved as dot files, internal ones as classpath
                    // resources relative to this class.
                    inStream = isExternal ? DotfileUtil.open(attributes
                           .getValue("base"))
                            : getClass().getResourceAsStream(
                                    attributes.getValue("base"));
                    // A missing classpath resource gives a null stream, which Properties.load
                    // rejects with an exception other than IOException.
                    properties.load(inStream);
                } catch (IOException e) {
                    // an unreadable bundle is skipped
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            inStream = null;
                        }
                    }
                }
            } else if ("fixer".equals(qName)) {
                try {
                    ClassLoader loader = getClass().getClassLoader();
                    String path = attributes.getValue("jar");
                    // An empty "jar" attribute means the fixer class is loaded with this class's
                    // own loader.
                    if (path != null && !"".equals(path)) {
                        URL url = null;
                        try {
                            File file = new File(path);
                            // A readable local file is preferred; otherwise the attribute is tried
                            // as a URL.
                            if (file != null && file.canRead() && file.isFile()) {
                                url = file.toURI().toURL();
                            } else {
                                url = new URL(path);
                            }
                            // The new loader delegates to this class's loader, so shared types
                            // such as StructureFixer resolve to the same class.
                            loader = URLClassLoader.newInstance(new URL[]
                            {
                                url
                            }, getClass().getClassLoader());
                        } catch (MalformedURLException e) {
                            Logger.getLogger(getClass().getName()).log(
                                    Level.INFO,
                                   "Can not get URL for file, falling back to default classloader.",
                                    e);
                        }
                    }
                    // The class is not initialized here, only when a fixer is constructed. A
                    // repeated id overwrites the earlier mapping.
                    map.put(
                            attributes.getValue("id"),
                            (Class<StructureFixer>) Class
                                    .forName(attributes.getValue("class"),
                                            false, loader));
                    String priority = attributes.getValue("priority");
                    if (priority != null
                            && !"normal".equalsIgnoreCase(priority)
                            && !"default".equalsIgnoreCase(priority)) {
                        // 50 is the neutral value: entries that end up at 50, including
                        // unparseable numbers, get no map entry and keep the fixer's own priority.
                        int priorityNum = 50;
                        if ("lowest".equalsIgnoreCase(priority)) {
                            // One above Integer.MIN_VALUE.
                            priorityNum = -2147483647;
                        } else if ("low".equalsIgnoreCase(priority)) {
                            priorityNum = 25;
                        } else if ("high".equalsIgnoreCase(priority)) {
                            priorityNum = 75;
                        } else if ("highest".equalsIgnoreCase(priority)) {
                            priorityNum = Integer.MAX_VALUE;
                        } else {
                            try {
                                priorityNum = Integer.parseInt(priority);
                            } catch (NumberFormatException e) {
                                // Do nothing
                            }
                        }
                        if (priorityNum != 50) {
                            DEFAULT_PRIORITY_MAP.put(attributes
                                    .getValue("id"), priorityNum);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // fixers with unknown classes are skipped
                }
            }
        }
    }

    /**
     * Reloads the default configuration; fixers are recreated on next access.
     */
    public void reload() {
        // The new defaults reach this factory only if it uses the shared default map; a custom map
        // is not reloaded.
        reloadDefaults();
        // The old fixers are dropped from the list and id map, so the next access creates new
        // instances.
        fixers.clear();
        fixerIdFixerMap.clear();
        initialized = false;
    }

    /**
     * Reloads the default fixer configuration and priorities.
     */
    public static void reloadDefaults() {
        // Cleared first, because parsing the configuration below refills the priorities.
        DEFAULT_PRIORITY_MAP.clear();
        Map<String, Class<StructureFixer>> map = getFixerIdFixerClassMap(StructureFixerFactory.class.getResourceAsStream(
                DEFAULT_CONFIGURATION_PATH), getExternalStream(),
                EXTERNAL_OVERRIDE_PROPERTIES);
        // Cleared and refilled in place rather than replaced, because the field is final and
        // shared by existing factories.
        DEFAULT_MAP.clear();
        for (String key : map.keySet()) {
            DEFAULT_MAP.put(key, map.get(key));
        }
    }
}
