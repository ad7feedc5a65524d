package beldetia.structurechecker.factory;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.common.util.DotfileUtil;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.StructureCheckerLogger;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * A factory to create all known structure checkers and fixers. Factory
 * methods in this class return available checkers. Factory configuration is
 * read with a {@link Reader} implementation. Factory configuration also
 * contains string properties like messages or icon paths.
 */
@PublicApi
public final class CheckerFixerFactory {

    /**
     * Property key for XML file that contains user defined checker and fixer
     * specifications.
     */
    public static final String EXTERNAL_CHECKER_CONFIGURATION_PATH_PROPERTY_KEY = "beldetia.structurechecker.factory.ExternalCheckerFixerConfiguration";
    /**
     * Identifies default configuration of the {@link CheckerFixerFactory}.
     */
    public static final String DEFAULT = "default";
    /**
     * Identifiers known to this factory; createChecker and createFixer resolve them to classes
     * through CheckerFixerCache, so an identifier here without a cache entry yields an
     * InvalidChecker or null.
     */
    private final Set<String> checkerIdentifiers = new HashSet<String>();
    private final Set<String> fixerIdentifiers = new HashSet<String>();
    /**
     * Package prefix of known checker implementations (used to create a
     * checker object with reflection).
     */
    private static final String CHECKER_PACKAGE_PREFIX = "beldetia.checkers.";
    /**
     * Default file name of user defined checkers XML.
     */
    public static final String USER_DEFINED_CHECKERCONFIG_XML = "externalcheckersfixers.xml";
    /**
     * Old configuration files maintained for backward compatibility reasons.
     */
    private static final String OLD_USER_DEFINED_CHECKERCONFIG_XML = "userdefinedcheckers.xml";
    private static final String OLD_USER_DEFINED_FIXERCONFIG_XML = "fixerfactoryconfig.xml";
    /**
     * Resource path of checker fixer factory default configuration XML.
     */
    public static final String DEFAULT_CONFIGURATION_PATH = "/beldetia/structurechecker/factory/resource/defaultconfiguration.xml";
    /**
     * Keys take the form "<id>.<field>", for example "mychecker.name" or "mychecker.icon", and
     * replace the matching descriptor values on each created checker or fixer.
     */
    private final Properties overrideProperties = new Properties();
    private final String bundlePath;
    /**
     * Lazily set by getInstance; on later reloads the same object is refilled rather than
     * replaced, so callers holding the old reference see the new state.
     */
    private static CheckerFixerFactory defaultInstance = null;

    private CheckerFixerFactory(final String bundlePath) {
        this.bundlePath = bundlePath;
    }

    /**
     * Gets the default instance of {@link CheckerFixerFactory}. Default
     * instance will load system defined and user defined checker and fixer
     * specifications together. User defined checker and fixer files are
     * obtained in following order:
     * <ul>
     * <li>If a system property
     * {@link #EXTERNAL_CHECKER_CONFIGURATION_PATH_PROPERTY_KEY} or the
     * external checker configuration URL of the user properties refers to an
     * existing XML file then that file is read.</li>
     * <li>If a file called {@link #USER_DEFINED_CHECKERCONFIG_XML} exists in
     * user's BeldeTia configuration directory then that file is read.</li>
     * <li>If files called {@link #OLD_USER_DEFINED_CHECKERCONFIG_XML} or
     * {@link #OLD_USER_DEFINED_FIXERCONFIG_XML} exist in user's BeldeTia
     * configuration directory then they are read.</li>
     * </ul>
     * Default instance is singleton but reloadable with {@link #reloadDefaultInstance()
     * }.
     *
     * @return default instance of {@link CheckerFixerFactory}
     */
    public static CheckerFixerFactory getInstance() {
        // The null check is not synchronized, so two first calls at the same moment can each build
        // a factory; the last one assigned wins.
        if (defaultInstance == null) {
            CheckerFixerFactory.reloadDefaultInstance();
        }
        return defaultInstance;
    }

    /**
     * Reload default instance of {@link CheckerFixerFactory}. Default instance
     * will load system defined and user defined checker and fixer specifications
     * together. User defined checker and fixer files are obtained in following
     * order:
     * <ul>
     * <li>If a system property
     * {@link #EXTERNAL_CHECKER_CONFIGURATION_PATH_PROPERTY_KEY} or the
     * external checker configuration URL of the user properties refers to an
     * existing XML file then that file is read.</li>
     * <li>If a file called {@link #USER_DEFINED_CHECKERCONFIG_XML} exists in
     * user's BeldeTia configuration directory then that file is read.</li>
     * <li>If files called {@link #OLD_USER_DEFINED_CHECKERCONFIG_XML} or
     * {@link #OLD_USER_DEFINED_FIXERCONFIG_XML} exist in user's BeldeTia
     * configuration directory then they are read.</li>
     * </ul>
     * Method replaces old factory state with a new one.
     */
    public static void reloadDefaultInstance() {
        final Builder builder = new Builder();
        // The built-in configuration is always read first, so external or older user files add to
        // it and their properties are applied after it.
        builder.add(CheckerFixerFactory.class.getResourceAsStream(DEFAULT_CONFIGURATION_PATH));
        try {
            final URI externalURI = ConfigurationUtils.getExternalCheckerConfigurationURI();
            // An external configuration (system property, user property or the default user file)
            // excludes the two older dot files; those are read only when no external URI resolves.
            if (externalURI != null) {
                builder.add(externalURI.toURL());
            } else { //looking for user defined checker configuration file
                if (DotfileUtil.getDotFile(OLD_USER_DEFINED_CHECKERCONFIG_XML).exists()) {
                    builder.add(DotfileUtil.open(OLD_USER_DEFINED_CHECKERCONFIG_XML));
                }
                if (DotfileUtil.getDotFile(OLD_USER_DEFINED_FIXERCONFIG_XML).exists()) {
                    builder.add(DotfileUtil.open(OLD_USER_DEFINED_FIXERCONFIG_XML));
                }
            }
        } catch (final IOException e) {
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Can not load user defined checkers and fixers.", e);
        }
        // Building reads nothing more; all parsing already happened in the add calls above, which
        // also filled the shared CheckerFixerCache.
        final CheckerFixerFactory factory = builder.build();
        if (defaultInstance == null) {
            defaultInstance = factory;
        } else {
            // Contents are swapped under the class lock, which the reading methods also take, so
            // they never iterate a half-cleared set.
            synchronized (CheckerFixerFactory.class) {
                defaultInstance.checkerIdentifiers.clear();
                defaultInstance.fixerIdentifiers.clear();
                defaultInstance.checkerIdentifiers.addAll(factory.checkerIdentifiers);
                defaultInstance.fixerIdentifiers.addAll(factory.fixerIdentifiers);
                defaultInstance.overrideProperties.clear();
                defaultInstance.overrideProperties.putAll(factory.overrideProperties);
            }
        }
    }

    /**
     * Gets all available checkers defined in the factory. Method will create
     * checker instances without initialization parameters.
     *
     * @return a list of {@link StructureChecker} objects
     */
    public List<StructureChecker> getAvailableCheckers() {
        final List<StructureChecker> checkers;
        // Iteration holds the class lock because reloadDefaultInstance may clear and refill these
        // sets from another thread.
        synchronized (CheckerFixerFactory.class) {
            checkers = new ArrayList<StructureChecker>();
            for (final String id : checkerIdentifiers) {
                // An empty map selects the no-argument constructor in createChecker; failed
                // creations come back as InvalidChecker and are expected to report themselves
                // unavailable through isAvailable.
                final StructureChecker checker = createChecker(id, Collections.<String, String>emptyMap());
                if (checker.isAvailable()) {
                    checkers.add(checker);
                }
            }
        }
        return checkers;
    }

    /**
     * Gets all available fixers defined in the factory.
     *
     * @return a list of {@link StructureFixer} objects
     */
    public List<StructureFixer> getAvailableFixers() {
        final List<StructureFixer> fixers;
        synchronized (CheckerFixerFactory.class) {
            fixers = new ArrayList<StructureFixer>();
            for (final String id : fixerIdentifiers) {
                final StructureFixer fixer = createFixer(id);
                // createFixer returns null rather than a placeholder, so unloadable fixers are
                // simply left out.
                if (fixer != null) {
                    fixers.add(fixer);
                }
            }
        }
        return fixers;
    }

    /**
     * Creates a checker object for a checker identifier known by the checker
     * cache, or for a checker class in package "beldetia.checkers" if the cache
     * has no checkers. The checker is instantiated with the provided
     * initialization values.
     *
     * @param checkerId checker identifier
     * @param params initialization parameters
     * @return a checker object, or an {@link InvalidChecker} if it can not be created
     */
    public StructureChecker createChecker(final String checkerId, final Map<String, String> params) {
        Class<?> checkerClass = null;
        final CheckerFixerCache cache = CheckerFixerCache.getInstance();
        try {
            // When the cache holds no checkers, the identifier is taken as a simple class name in
            // beldetia.checkers, for example "ValenceChecker" becomes
            // "beldetia.checkers.ValenceChecker".
            checkerClass = cache.hasCheckers() ? cache.getCheckerClass(checkerId) : Class.forName(CHECKER_PACKAGE_PREFIX + checkerId);
        } catch (final ClassNotFoundException e) {
            checkerClass = null;
        }
        if (checkerClass == null) {
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Checker defined by \"" + checkerId + "\" does not exist!");
            return new InvalidChecker("Checker defined by \"" + checkerId + "\" does not exist!");
        } else {
            StructureChecker checker;
            // Collects the cause of every failed constructor so the final warning lists all
            // attempts, not just the last.
            final StringBuilder warningMsg = new StringBuilder("Checker defined by \"" + checkerId + "\" can not be loaded!");
            for (final Constructor<?> constructor : checkerClass.getConstructors()) {
                checker = null;
                // Empty params need a no-argument constructor; non-empty params need a
                // one-argument constructor that receives the map. Other constructors are skipped.
                if (params.isEmpty() && constructor.getParameterTypes().length == 0) {
                    try {
                        checker = (StructureChecker) constructor.newInstance((Object[]) null);
                    } catch (final Exception | java.lang.NoClassDefFoundError e) {
                        checker = null;
                        warningMsg.append(" [").append(e.getClass().getName()).append(": ").append(e.getMessage()).append("]");
                    }
                } else if (!params.isEmpty() && constructor.getParameterTypes().length == 1) {
                    try {
                        checker = (StructureChecker) constructor.newInstance(params);
                    } catch (final Exception | java.lang.NoClassDefFoundError e) {
                        checker = null;
                        warningMsg.append(" [").append(e.getClass().getName()).append(": ").append(e.getMessage()).append("]");
                    }
                }
                if (checker != null) {
                    // The identifier is forced to the requested id, so descriptors match the key
                    // used for override lookups and for writeConfiguration.
                    checker.getDescriptor().setIdentifier(checkerId);
                    // Only a non-empty editor class from the cache replaces the checker's own;
                    // null or "" keeps the default.
                    if (cache.getCheckerDescriptor(checkerId).getEditorClassName() != null
                            && !cache.getCheckerDescriptor(checkerId).getEditorClassName().isEmpty()) {
                        checker.getDescriptor().setEditorClassName(cache.getCheckerDescriptor(checkerId).getEditorClassName());
                    }
                    // Properties is read under the class lock so a concurrent reload cannot clear
                    // it between the containsKey and getProperty calls.
                    synchronized (CheckerFixerFactory.class) {
                        if (overrideProperties.containsKey(checkerId + ".name")) {
                            checker.getDescriptor().setName(overrideProperties.getProperty(checkerId + ".name"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".localMenuName")) {
                            checker.getDescriptor().setLocalMenuName(overrideProperties.getProperty(checkerId + ".localMenuName"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".help")) {
                            checker.getDescriptor().setHelpText(overrideProperties.getProperty(checkerId + ".help"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".noErrorMessage")) {
                            checker.getDescriptor().setNoErrorMessage(overrideProperties.getProperty(checkerId + ".noErrorMessage"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".oneErrorMessage")) {
                            checker.getDescriptor().setOneErrorMessage(overrideProperties.getProperty(checkerId + ".oneErrorMessage"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".moreErrorMessage")) {
                            checker.getDescriptor().setMoreErrorMessage(overrideProperties.getProperty(checkerId + ".moreErrorMessage"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".description")) {
                            checker.getDescriptor().setDescription(overrideProperties.getProperty(checkerId + ".description"));
                        }
                        if (overrideProperties.containsKey(checkerId + ".icon")) {
                            final String iconPath = overrideProperties.getProperty(checkerId + ".icon");
                            // An icon path is applied only when it is non-empty and resolves as a
                            // classpath resource; otherwise the checker keeps its own icon.
                            if (!"".equals(iconPath)) {
                                final URL imgURL = this.getClass().getResource(iconPath);
                                if (imgURL != null) {
                                    checker.getDescriptor().setIconPath(iconPath);
                                }
                            }
                        }
                    }
                    return checker;
                }
            }
            // Reached when no constructor matched the parameter shape or every matching one threw.
            StructureCheckerLogger.getLogger().log(Level.WARNING, warningMsg.toString());
            return new InvalidChecker(warningMsg.toString());
        }
    }

    /**
     * Gets a fixer object for a fixer identifier defined in the factory.
     *
     * @param fixerId fixer identifier
     * @return a fixer object, or null if it can not be created
     */
    public StructureFixer createFixer(final String fixerId) {
        final Class<StructureFixer> fixerClass = CheckerFixerCache.getInstance().getFixerClass(fixerId);
        if (fixerClass == null) {
            return null;
        } else {
            StructureFixer fixer;
            for (final Constructor<?> constructor : fixerClass.getConstructors()) {
                // Only no-argument constructors are used; fixers take no initialization
                // parameters.
                if (constructor.getParameterTypes().length == 0) {
                    fixer = null;
                    try {
                        fixer = (StructureFixer) constructor.newInstance((Object[]) null);
                    } catch (final Exception | java.lang.NoClassDefFoundError e) {
                        fixer = null;
                    }
                    if (fixer != null) {
                        fixer.getDescriptor().setIdentifier(fixerId);
                        // Unlike createChecker, these lookups run without the class lock.
                        if (overrideProperties.containsKey(fixerId + ".name")) {
                            fixer.getDescriptor().setName(overrideProperties.getProperty(fixerId + ".name"));
                        }
                        if (overrideProperties.containsKey(fixerId + ".description")) {
                            fixer.getDescriptor().setDescription(overrideProperties.getProperty(fixerId + ".description"));
                        }
                        return fixer;
                    }
                }
            }
            StructureCheckerLogger.getLogger().log(Level.WARNING, "Fixer defined by \"" + fixerId + "\" can not be loaded!");
            return null;
        }
    }

    /**
     * Writes factory configuration in XML format with an {@link XMLWriter}.
     *
     * @param outputStream output stream instance
     */
    public void writeConfiguration(final OutputStream outputStream) {
        final Writer writer = new XMLWriter();
        final List<CheckerClassDescriptor> checkers = new ArrayList<CheckerClassDescriptor>();
        final List<FixerClassDescriptor> fixers = new ArrayList<FixerClassDescriptor>();
        // Descriptors are copied under the lock; the slower XML write happens after the lock is
        // released.
        synchronized (CheckerFixerFactory.class) {
            for (final String checker : checkerIdentifiers) {
                checkers.add(CheckerFixerCache.getInstance().getCheckerDescriptor(checker));
            }
            for (final String fixer : fixerIdentifiers) {
                fixers.add(CheckerFixerCache.getInstance().getFixerDescriptor(fixer));
            }
        }
        writer.write(checkers, fixers, bundlePath, outputStream);
    }

    private void addCheckerIdentifiers(final Set<String> identifiers) {
        this.checkerIdentifiers.addAll(identifiers);
    }

    private void addFixerIdentifiers(final Set<String> identifiers) {
        this.fixerIdentifiers.addAll(identifiers);
    }

    /**
     * Later calls overwrite earlier keys, so the order of the properties list decides which value
     * wins.
     */
    private void addOverrideProperties(final Map<Object, Object> properties) {
        overrideProperties.putAll(properties);
    }

    /**
     * Builder class for {@link CheckerFixerFactory} object.
     */
    public static class Builder {

        private final List<Properties> propertiesList = new ArrayList<Properties>();
        private final Set<String> checkerIds = new HashSet<String>();
        private final Set<String> fixerIds = new HashSet<String>();
        /**
         * Kept unless a read configuration names a bundle; the last configuration read that names
         * one sets it.
         */
        private String bundlePath = "checkerfixer.properties";

        /**
         * Adds factory configuration.
         *
         * @param url URL of configuration file
         * @throws IOException if URL can not be opened
         */
        public void add(final URL url) throws IOException {
            // The stream is closed by XMLReader.read after parsing.
            this.add(url.openStream());
        }

        /**
         * Adds factory configuration.
         *
         * @param inputStream configuration stream instance
         */
        public void add(final InputStream inputStream) {
            read(inputStream);
        }

        /**
         * Adds factory configuration.
         *
         * @param properties configuration properties instance
         */
        public void add(final Properties properties) {
            propertiesList.add(properties);
        }

        /**
         * An unreadable or invalid XML comes back with empty descriptor lists and a null path, so
         * it adds no identifiers and leaves bundlePath unchanged.
         */
        private void read(final InputStream inputStream) {
            final Reader reader = new XMLReader();
            final List<CheckerFixerFactory.CheckerClassDescriptor> checkers = new ArrayList<CheckerFixerFactory.CheckerClassDescriptor>();
            final List<CheckerFixerFactory.FixerClassDescriptor> fixers = new ArrayList<CheckerFixerFactory.FixerClassDescriptor>();
            final Properties properties = new Properties();
            final String path = reader.read(inputStream, checkers, fixers, properties);
            if (path != null) {
                bundlePath = path;
            }
            if (!properties.isEmpty()) {
                add(properties);
            }
            for (final CheckerClassDescriptor descriptor : checkers) {
                checkerIds.add(descriptor.getID());
            }
            for (final FixerClassDescriptor descriptor : fixers) {
                fixerIds.add(descriptor.getID());
            }
            // Descriptors go into the process-wide cache at once, before build, so they are
            // visible to every factory instance, not only the one being built.
            CheckerFixerCache.getInstance().addCheckers(checkers);
            CheckerFixerCache.getInstance().addFixers(fixers);
        }

        /**
         * Adds a checker descriptor/configuration.
         *
         * @param descriptor checker descriptor
         */
        public void add(final CheckerClassDescriptor descriptor) {
            checkerIds.add(descriptor.getID());
            CheckerFixerCache.getInstance().addChecker(descriptor);
        }

        /**
         * Adds a fixer descriptor/configuration.
         *
         * @param descriptor fixer descriptor
         */
        public void add(final FixerClassDescriptor descriptor) {
            fixerIds.add(descriptor.getID());
            CheckerFixerCache.getInstance().addFixer(descriptor);
        }

        /**
         * Merges this factory configuration with another one.
         *
         * @param other another factory instance
         */
        public void merge(final CheckerFixerFactory other) {
            synchronized (CheckerFixerFactory.class) {
                checkerIds.addAll(other.checkerIdentifiers);
                fixerIds.addAll(other.fixerIdentifiers);
                // The other factory's own Properties object is kept by reference and copied only
                // at build time, so changes made to it before then are included.
                propertiesList.add(other.overrideProperties);
            }
        }

        /**
         * Builds a configured {@link CheckerFixerFactory} object.
         *
         * @return a factory object
         */
        public CheckerFixerFactory build() {
            final CheckerFixerFactory factory = new CheckerFixerFactory(bundlePath);
            factory.addCheckerIdentifiers(checkerIds);
            factory.addFixerIdentifiers(fixerIds);
            for (final Properties properties : propertiesList) {
                factory.addOverrideProperties(properties);
            }
            return factory;
        }
    }

    /**
     * Base class to store data to locate implementation class of structure
     * checkers and fixers.
     */
    public abstract static class ClassDescriptor {

        /**
         * Fields stay mutable because the XML handler and callers may fill a descriptor after
         * construction.
         */
        protected String id;
        protected String className;
        protected String jar;

        /**
         * Constructs a new {@link ClassDescriptor} object.
         *
         * @param id identifier
         * @param className name of checker/fixer implementation
         * @param jar path of jar file to find checker/fixer implementation
         */
        protected ClassDescriptor(final String id, final String className, final String jar) {
            this.id = id;
            this.className = className;
            this.jar = jar;
        }

        /**
         * Sets the identifier of checker/fixer implementation
         *
         * @param id identifier
         */
        public void setID(final String id) {
            this.id = id;
        }

        /**
         * Gets the identifier of checker/fixer.
         *
         * @return identifier
         */
        public String getID() {
            return id;
        }

        /**
         * Gets the name of checker/fixer implementation
         *
         * @return class name
         */
        public String getClassName() {
            return className;
        }

        /**
         * Gets the jar file path to load checker/fixer implementation
         *
         * @return jar path
         */
        public String getJar() {
            return jar;
        }

        /**
         * Sets the name of checker/fixer implementation
         *
         * @param className class name
         */
        public void setClassName(final String className) {
            this.className = className;
        }

        /**
         * Sets the jar file path to load checker/fixer implementation
         *
         * @param path jar path
         */
        public void setJar(final String path) {
            this.jar = path;
        }

        @Override
        public String toString() {
            return String.format("[ID: %s, Jar: %s, ClassName: %s]", this.getID(), this.getJar(), this.getClassName());
        }
    }

    /**
     * Class holding checker descriptor/configuration.
     */
    public static class CheckerClassDescriptor extends ClassDescriptor {

        private String editorClassName;

        /**
         * Creates a new {@link CheckerClassDescriptor} object.
         */
        public CheckerClassDescriptor() {
            // All fields start null and are expected to be set through the setters.
            super(null, null, null);
        }

        /**
         * Creates a new {@link CheckerClassDescriptor} object.
         *
         * @param id checker identifier
         * @param className class name of checker
         * @param jar jar file path to load checker
         * @param editorClassName name of the editor class
         */
        public CheckerClassDescriptor(final String id, final String className, final String jar, final String editorClassName) {
            super(id, className, jar);
            this.editorClassName = editorClassName;
        }

        /**
         * Gets the name of checker editor class.
         *
         * @return checker editor class name
         */
        public String getEditorClassName() {
            return editorClassName;
        }

        /**
         * Sets the name of checker editor class.
         *
         * @param editorClassName checker editor class name
         */
        public void setEditorClassName(final String editorClassName) {
            this.editorClassName = editorClassName;
        }
    }

    /**
     * Fixer descriptor/configuration class.
     */
    public static class FixerClassDescriptor extends ClassDescriptor {

        /**
         * Creates a new {@link FixerClassDescriptor} object.
         */
        public FixerClassDescriptor() {
            super(null, null, null);
        }

        /**
         * Creates a new {@link FixerClassDescriptor} object.
         *
         * @param id fixer identifier
         * @param className name of fixer class
         * @param jar path of jar file to load fixer class
         */
        public FixerClassDescriptor(final String id, final String className, final String jar) {
            super(id, className, jar);
        }
    }
}
