/*
 * Builds a list that describes each configured structure checker and its fixers, then serves that
 * same list on later calls. The config maps simple checker class names to lists of simple fixer
 * class names. Each class is instantiated reflectively under its package prefix to read its
 * descriptor, and aliases are collected by matching the nickname tables against the full class
 * name. The list is static and shared by all instances, and callers receive the cached list
 * itself.
 */
package com.beldetia.marvin.service.structurechecker;

import beldetia.checkers.StructureChecker;
import beldetia.fixers.StructureFixer;

import com.beldetia.marvin.service.structurechecker.config.StructureCheckerFixerConfig;
import com.beldetia.marvin.service.structurechecker.dto.StructureCheckerSetting;
import com.beldetia.marvin.service.structurechecker.dto.StructureFixerSetting;
import com.beldetia.marvin.service.structurechecker.exception.StructureCheckerDescriptorException;
import com.beldetia.marvin.service.structurechecker.response.StructureCheckerWithFixers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckerFixerDescriptorService {

    private static final Logger LOG = LoggerFactory.getLogger(CheckerFixerDescriptorService.class);

    public static final String CHECKER_CLASSNAME_PREFIX = "beldetia.checkers.";
    public static final String FIXER_CLASSNAME_PREFIX = "beldetia.fixers.";

    /**
     * Each instance builds its own config, but once the static cache is non-empty no later
     * instance's config is read.
     */
    private final StructureCheckerFixerConfig structureCheckerFixerConfig = new StructureCheckerFixerConfig();

    /**
     * Static and shared across instances; it is filled under the class lock taken in
     * getCachedCheckersWithFixersResponse.
     */
    private static final List<StructureCheckerWithFixers> cachedCheckersWithFixersDescription = new ArrayList<>();

    public List<StructureCheckerWithFixers> getCheckersAndFixersDescription()
            throws StructureCheckerDescriptorException {
        return getCachedCheckersWithFixersResponse();
    }

    private List<StructureCheckerWithFixers> getCachedCheckersWithFixersResponse()
            throws StructureCheckerDescriptorException {
        // The emptiness check and the load run under the class lock, so only one thread fills the
        // cache; a config with no checkers leaves it empty and reloads on every call.
        synchronized (CheckerFixerDescriptorService.class) {
            if (cachedCheckersWithFixersDescription.isEmpty()) {
                LOG.debug("Started loading cached checker description");
                loadCheckerWithFixersDescription(structureCheckerFixerConfig.getCheckersFixers());
                LOG.debug("Finished loading cached checker description");
            }
            return cachedCheckersWithFixersDescription;
        }
    }

    /**
     * Being static synchronized, this locks the same class monitor the caller already holds; the
     * lock is reentrant, so the nested call does not deadlock.
     */
    private static synchronized void loadCheckerWithFixersDescription(Map<String, List<String>> checkerWithFixers) {

        checkerWithFixers.forEach((key, value) -> {
            StructureCheckerWithFixers response = new StructureCheckerWithFixers();
            // The config key serves as the name only until the checker's descriptor name replaces
            // it below.
            response.setCheckerName(key);

            List<String> checkerAliases = new ArrayList<>();
            // The aliases are every nickname whose mapped value equals the full checker class
            // name, in the nickname map's iteration order.
            StructureCheckerSetting.getNicknames().entrySet().stream()
                    .filter(it -> it.getValue().equals(CHECKER_CLASSNAME_PREFIX + key))
                    .forEach(it -> checkerAliases.add(it.getKey()));
            response.setAliases(checkerAliases);

            // Config keys are simple class names resolved under the beldetia.checkers package; an
            // unknown or non-instantiable class throws IllegalStateException and stops the whole
            // load partway.
            StructureChecker checker = loadCheckerForClass(CHECKER_CLASSNAME_PREFIX + key);
            response.setCheckerClass(checker.getClass().getName());
            response.setDescription(checker.getDescriptor().getDescription());
            response.setCheckerName(checker.getDescriptor().getName());

            loadFixerDescriptionOfChecker(value);
            // Fixer descriptions keep the order of the configured fixer list.
            response.setFixers(loadFixerDescriptionOfChecker(value));

            // Entries are added one key at a time, so a failure on a later key leaves the earlier
            // entries cached; the cache is then non-empty and is not reloaded.
            cachedCheckersWithFixersDescription.add(response);
        });
    }

    /**
     * Load a {@link StructureChecker} class
     * @param className name of the class
     * @return reference to the checker
     */
    private static StructureChecker loadCheckerForClass(String className) {
        try {
            // Class.forName also initializes the class, which needs a no-argument constructor; a
            // class that is not a StructureChecker fails the cast with ClassCastException, which
            // this catch does not cover.
            Class<?> clazz = Class.forName(className);
            return (StructureChecker) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                 | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new IllegalStateException("Could not load class: " + className, e);
        }
    }

    /**
     * Load a {@link StructureFixer} class
     * @param className name of the class
     * @return reference to the fixer
     */
    private static StructureFixer loadFixerForClass(String className) {
        try {
            // Same reflective path as for checkers, but the instance is cast to StructureFixer.
            Class<?> clazz = Class.forName(className);
            return (StructureFixer) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                 | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new IllegalStateException("Could not load class: " + className, e);
        }
    }

    /**
     * Fixer names are simple class names resolved under beldetia.fixers; any failure throws
     * IllegalStateException.
     */
    private static synchronized List<com.beldetia.marvin.service.structurechecker.response.StructureFixer> loadFixerDescriptionOfChecker(List<String> fixerNames) {

        // Every listed fixer is instantiated anew on each call; an empty fixer list gives an empty
        // result.
        return fixerNames.stream()
                .map(entry -> {
                    com.beldetia.marvin.service.structurechecker.response.StructureFixer response =
                            new com.beldetia.marvin.service.structurechecker.response.StructureFixer();
                    // Replaced below by the fixer descriptor's name once the class loads.
                    response.setFixerName(entry);

                    List<String> fixerAliases = new ArrayList<>();
                    StructureFixerSetting.getNicknames().entrySet().stream()
                            .filter(it -> it.getValue().equals(FIXER_CLASSNAME_PREFIX + entry))
                            .forEach(it -> fixerAliases.add(it.getKey()));
                    response.setAliases(fixerAliases);

                    StructureFixer fixer = loadFixerForClass(FIXER_CLASSNAME_PREFIX + entry);
                    response.setFixerClass(fixer.getClass().getName());
                    response.setDescription(fixer.getDescriptor().getDescription());
                    response.setFixerName(fixer.getDescriptor().getName());

                    return response;
                })
                .collect(Collectors.toList());
    }
}
