/*
 * Builds two lookup tables of structure fixers from the fixer list that a factory supplies once at
 * construction. One table is keyed by checker error type and the other by external error code
 * string. Each table is built lazily on the first call to its getter: the code reads the Fixes or
 * FixesExternal annotation on each fixer's runtime class, then sorts each bucket with
 * FixerPriorityComparator. Later calls return the same cached map, so any change a caller makes to
 * it or to its lists stays in place for later calls.
 */
package beldetia.checkers.registry.configuration.reader;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.FixerPriorityComparator;
import beldetia.fixers.Fixes;
import beldetia.fixers.FixesExternal;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation for {@link ConfigurationReader} which uses a
 * {@link StructureFixerFactory} or {@link CheckerFixerFactory} implementation.
 */
public class DefaultConfigurationReader implements ConfigurationReader {
    /**
     * Null until the first getRegistryMap call; after that it holds one list for every error type
     * value, including types that no fixer declares.
     */
    Map<StructureCheckerErrorType, List<StructureFixer>> registryMap;
    Map<String, List<StructureFixer>> externalRegistryMap;
    /**
     * Fixer list taken from the factory at construction; both maps are built from it, and one
     * fixer may appear in several buckets.
     */
    List<StructureFixer> fixers;

    /**
     * Instantiate with default {@link CheckerFixerFactory}.
     */
    public DefaultConfigurationReader() {
        this(CheckerFixerFactory.getInstance());
    }

    /**
     * Instantiate with given {@link StructureFixerFactory}.
     * 
     * @param fixerFactory factory for fixers
     * @deprecated use {@link DefaultConfigurationReader#DefaultConfigurationReader(CheckerFixerFactory)}.
     */
    @Deprecated
    public DefaultConfigurationReader(StructureFixerFactory fixerFactory) {
        this.fixers = fixerFactory.getFixers();
    }

    /**
     * Instantiate with given {@link CheckerFixerFactory}.
     *
     * @param fixerFactory factory for fixers
     */
    public DefaultConfigurationReader(CheckerFixerFactory fixerFactory) {
        this.fixers = fixerFactory.getAvailableFixers();
    }

    @Override
    public Map<StructureCheckerErrorType, List<StructureFixer>> getRegistryMap() {
        if (registryMap == null) {
            registryMap = new EnumMap<>(StructureCheckerErrorType.class);
            // The map must already exist before this call, because initRegistryMap only fills a
            // non-null map; the empty list it puts under every enum value lets the loop below call
            // add without a null check.
            initRegistryMap();

            for (StructureFixer fixer : fixers) {
                // The annotation is looked up on the concrete class, and a fixer without Fixes is
                // left out of this map.
                Fixes fixes = fixer.getClass().getAnnotation(Fixes.class);
                if (fixes != null) {
                    StructureCheckerErrorType[] errorTypes = fixes.value();
                    for (StructureCheckerErrorType errorType : errorTypes) {
                        registryMap.get(errorType).add(fixer);
                    }
                }
            }
            // Each bucket is sorted in place, so the final order within a type is whatever
            // FixerPriorityComparator defines.
            FixerPriorityComparator comparator = new FixerPriorityComparator();
            for (StructureCheckerErrorType type : registryMap.keySet()) {
                Collections.sort(registryMap.get(type), comparator);
            }
        }

        return registryMap;
    }

    private void initRegistryMap() {
        if (registryMap != null) {
            for (StructureCheckerErrorType errorType : StructureCheckerErrorType.values()) {
                registryMap.put(errorType, new ArrayList<>());
            }
        }
    }
    
    @Override
    public Map<String, List<StructureFixer>> getExternalFixerMap() {
        if (externalRegistryMap == null) {
            // Unlike the enum map, this one only gets keys that some fixer declares, so get
            // returns null for a code that no fixer names.
            externalRegistryMap = new HashMap<>();

            for (StructureFixer fixer : fixers) {
                FixesExternal fixes = fixer.getClass().getAnnotation(FixesExternal.class);
                if (fixes != null) {
                    String[] errorCodes = fixes.value();
                    for (String errorCode : errorCodes) {
                        // The first fixer for a code creates its list and later ones append, so
                        // two fixers that both declare the same code end up in one list before
                        // sorting.
                        if (!externalRegistryMap.containsKey(errorCode)) {
                            List<StructureFixer> fixerList = new ArrayList<>();
                            fixerList.add(fixer);
                            externalRegistryMap.put(errorCode, fixerList);
                        } else {
                            externalRegistryMap.get(errorCode).add(fixer);
                        }
                    }
                }
            }
            FixerPriorityComparator comparator = new FixerPriorityComparator();
            for (String code : externalRegistryMap.keySet()) {
                Collections.sort(externalRegistryMap.get(code), comparator);
            }
        }

        return this.externalRegistryMap;
    }
}
