package beldetia.structurechecker.factory;

import beldetia.checkers.StructureChecker;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.StructureCheckerLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Process-wide cache of the checker and fixer classes known by identifier. Classes in a
 * configured jar are loaded through a class loader extended with that jar.
 */
class CheckerFixerCache {

    private static final CheckerFixerCache instance = new CheckerFixerCache();
    private final Map<String, Class<StructureChecker>> checkersByID = new HashMap<>();
    private final Map<String, CheckerFixerFactory.CheckerClassDescriptor> checkerDescriptors = new HashMap<>();
    private final Map<String, Class<StructureFixer>> fixersByID = new HashMap<>();
    private final Map<String, CheckerFixerFactory.FixerClassDescriptor> fixerDescriptors = new HashMap<>();
    private ClassLoader loader = getClass().getClassLoader();

    private CheckerFixerCache() {
    }

    static CheckerFixerCache getInstance() {
        return instance;
    }

    synchronized Class<StructureChecker> getCheckerClass(final String identifier) {
        return checkersByID.get(identifier);
    }

    synchronized CheckerFixerFactory.CheckerClassDescriptor getCheckerDescriptor(final String identifier) {
        return checkerDescriptors.get(identifier);
    }

    synchronized Class<StructureFixer> getFixerClass(final String identifier) {
        return fixersByID.get(identifier);
    }

    synchronized CheckerFixerFactory.FixerClassDescriptor getFixerDescriptor(final String identifier) {
        return fixerDescriptors.get(identifier);
    }

    synchronized boolean hasCheckers() {
        return !checkersByID.isEmpty();
    }

    void addCheckers(final List<CheckerFixerFactory.CheckerClassDescriptor> descriptors) {
        for (final CheckerFixerFactory.CheckerClassDescriptor descriptor : descriptors) {
            addChecker(descriptor);
        }
    }

    void addFixers(final List<CheckerFixerFactory.FixerClassDescriptor> descriptors) {
        for (final CheckerFixerFactory.FixerClassDescriptor descriptor : descriptors) {
            addFixer(descriptor);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void addChecker(final CheckerFixerFactory.CheckerClassDescriptor descriptor) {
        final Class<?> checkerClass = loadClass(descriptor, StructureChecker.class);
        // A class that failed to load leaves the maps untouched.
        if (checkerClass != null) {
            checkersByID.put(descriptor.getID(), (Class<StructureChecker>) checkerClass);
            checkerDescriptors.put(descriptor.getID(), descriptor);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void addFixer(final CheckerFixerFactory.FixerClassDescriptor descriptor) {
        final Class<?> fixerClass = loadClass(descriptor, StructureFixer.class);
        if (fixerClass != null) {
            fixersByID.put(descriptor.getID(), (Class<StructureFixer>) fixerClass);
            fixerDescriptors.put(descriptor.getID(), descriptor);
        }
    }

    private Class<?> loadClass(final CheckerFixerFactory.ClassDescriptor descriptor, final Class<?> type) {
        if (descriptor.getJar() != null && !descriptor.getJar().isEmpty()) {
            updateClassLoader(descriptor.getJar());
        }
        try {
            final Class<?> loaded = Class.forName(descriptor.getClassName(), false, loader);
            if (type.isAssignableFrom(loaded)) {
                return loaded;
            }
            StructureCheckerLogger.getLogger().log(Level.SEVERE,
                    "Class of " + descriptor.getID() + " is not a " + type.getSimpleName());
        } catch (final ClassNotFoundException | NoClassDefFoundError e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Can not load class by ID: " + descriptor.getID(), e);
        }
        return null;
    }

    private void updateClassLoader(final String path) {
        try {
            final File file = new File(path);
            final URL url = file.canRead() && file.isFile() ? file.toURI().toURL() : new URL(path);
            if (!(loader instanceof URLClassLoader)
                    || !Arrays.asList(((URLClassLoader) loader).getURLs()).contains(url)) {
                loader = URLClassLoader.newInstance(new URL[] {url}, loader);
            }
        } catch (final MalformedURLException e) {
            StructureCheckerLogger.getLogger().log(Level.WARNING,
                    "Can not get URL for file, falling back to the current class loader: " + path, e);
        }
    }
}
