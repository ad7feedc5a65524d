package beldetia.standardizer.factory;

import beldetia.common.util.ArrayTools;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;
import beldetia.standardizer.StandardizerLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Cache for standardizer actions
 * <ul>
 * <li> Cache standardizer actions by its ID to make them easily available.
 * <li> Keep Standardizers class paths and customized class loaders.
 * </ul>
 *
 */
public class StandardizerActionCache {

    /**
     * Eagerly created single shared cache; its loader starts as the one that loaded this class.
     */
    private static final StandardizerActionCache instance = new StandardizerActionCache();
    private final Map<String, Class<StandardizerAction>> actionsByID;
    private final Map<String, StandardizerClassDescriptor> actionDescriptors;
    private ClassLoader loader;

    private StandardizerActionCache() {
        actionsByID = new HashMap<String, Class<StandardizerAction>>();
        actionDescriptors = new HashMap<String, StandardizerClassDescriptor>();
        loader = getClass().getClassLoader();
    }

    public static StandardizerActionCache getInstance() {
        return instance;
    }

    /**
     * Returns the action class by the given identifier.
     *
     * @param identifier not null action class identifier
     */
    public Class<StandardizerAction> getStandardizerClass(final String identifier) {
        return actionsByID.get(identifier);
    }

    /**
     * Returns the action descriptor by the given identifier.
     *
     * @param identifier not null action class identifier
     */
    public StandardizerClassDescriptor getStandardizerDescriptor(final String identifier) {
        return actionDescriptors.get(identifier);
    }

    /**
     * Add a standardizer actions to the cache.
     * @param actionDescriptors standardizer action descriptors
     */
    public void addStandardizers(final List<StandardizerClassDescriptor> actionDescriptors) {
        // Not synchronized as a whole, so another thread may interleave its own additions between
        // elements.
        for (final StandardizerClassDescriptor actionDescriptor : actionDescriptors) {
            addStandardizer(actionDescriptor);
        }
    }

    /**
     * Add a standardizer action to the cache. Create a custom class loader if the descriptors
     * jar and the class loader does not contains that JAR in its class path.
     *
     * @param descriptor standardizer action descriptor
     */
    public synchronized void addStandardizer(final StandardizerClassDescriptor descriptor) {
        if (descriptor.getJar() != null) {
            updateClassLoader(descriptor.getJar());
        }
        Class<StandardizerAction> standardizerActionClass = null;
        try {
            // The class is looked up without initializing it, so static initializers of an action
            // class do not run while the cache is filled.
            standardizerActionClass = (Class<StandardizerAction>) Class.forName(descriptor
                    .getClassName(), false, loader);
        } catch (final ClassNotFoundException e) {
            StandardizerLogger.getLogger().log(
                    Level.SEVERE,
                    "Can not load standardizer action by ID: " + descriptor.getID(), e);
        }
        // A class that failed to load leaves both maps untouched, so lookups by its ID return null
        // rather than a stale entry.
        if (standardizerActionClass != null) {
            actionsByID.put(descriptor.getID(), standardizerActionClass);
            actionDescriptors.put(descriptor.getID(), descriptor);
        }
    }

    /**
     * No actions are cached if it returns with false.
     */
    public boolean hasStandardizers() {
        return !actionsByID.isEmpty();
    }

    /**
     * Returns a custom class loader that contains the given JAR in its class path if it is not
     * presented. Else the current classloader is returned.
     * @param path not null path to JAR from an absolute file path or from URL
     * @return action classloader
     */
    private ClassLoader updateClassLoader(final String path) {
        URL url = null;
        try {
            final File file = new File(path);
            // A readable local file wins; anything else is taken as a URL string, and a malformed
            // one only logs a warning and keeps the current loader.
            if (file != null && file.canRead() && file.isFile()) {
                url = file.toURI().toURL();
            } else {
                url = new URL(path);
            }
            if (loader instanceof URLClassLoader) {
                final URLClassLoader urlClassLoader = (URLClassLoader) loader;
                // Only the URLs of the outermost loader are checked; a JAR already held by a
                // parent further down the chain gets wrapped again.
                if (!ArrayTools.contains(urlClassLoader.getURLs(), url)) {
                    // Each new JAR wraps the previous loader as parent, so classes loaded from
                    // earlier JARs stay reachable through the chain.
                    loader = URLClassLoader.newInstance(new URL[] {url}, loader);
                }
            } else {
                loader = URLClassLoader.newInstance(new URL[] {url}, loader);
            }
        } catch (final MalformedURLException e) {
            StandardizerLogger.getLogger().log(
                    Level.WARNING,
                    "Can not get URL for file, falling back to default classloader, faulty URL:"
                            + path, e);
        }
        return loader;
    }

}
