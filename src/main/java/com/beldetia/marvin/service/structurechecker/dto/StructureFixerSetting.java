package com.beldetia.marvin.service.structurechecker.dto;

import beldetia.fixers.StructureFixer;

import com.beldetia.marvin.service.structurechecker.exception.FixerClassNotFoundException;
import com.beldetia.marvin.service.structurechecker.factory.StructureFixerFactory;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Slf4j
public class StructureFixerSetting {
    /**
     * Cache from the name as given to the fully qualified fixer class name; it is shared across
     * instances and filled lazily.
     */
    private static final Map<String, String> FIXER_CLASS_STORAGE = new ConcurrentHashMap<>();
    private static final Map<String, String> FIXER_CLASS_NICK_NAMES = new HashMap<>();

    private static final StructureFixerFactory fixerFactory = new StructureFixerFactory();

    @Schema(description = "this will be the identifier of the structure fixer", example = "MyStructureFixer")
    private String displayName;

    @Schema(description = "The class, that will be used for StructureFixing, if can not be loaded, then beldetia.fixers.<fixerClass> will be tried to be loaded", example = "MapMoleculeFixer")
    private String fixerClass;

    @Schema(description = "The format which the result molecule will be exported to", example = "cxon")
    private String exportFormat;

    /**
     * Instantiates the StructureFixer from the given class name and applies the display name
     *
     * @return the structurefixer, or empty if no fixer class is set
     */
    public Optional<StructureFixer> resolveToStructureFixer() {
        // A fixer is built only when a class name has been resolved; otherwise the result is empty
        // and no fixing takes place.
        if (shouldFix()) {
            StructureFixer fixer = fixerFactory.forName(fixerClass);
            setDisplayNameToFixer(fixer);
            return Optional.of(fixer);
        }

        return Optional.empty();
    }

    /**
     * If a display name is given, it is set as the name of the fixer's {@link beldetia.fixers.StructureFixer#getDescriptor()}.
     */
    @JsonIgnore
    private void setDisplayNameToFixer(StructureFixer fixer) {
        if (displayName != null && !displayName.isEmpty()) {
            fixer.getDescriptor().setName(displayName);
        }
    }


    /**
     * Resolves the given fixer class name and stores it
     * @param fixerClass name or classname reference of a StructureFixer class
     */
    public void setFixerClass(String fixerClass) {
        try {
            // A name that cannot be resolved throws, so fixerClass only ever holds a loadable
            // class name or null.
            this.fixerClass = findClass(fixerClass);
        } catch (ClassNotFoundException cnfe) {
            log.debug("Could not load class for name or class: {}", fixerClass, cnfe);
            throw new FixerClassNotFoundException("Could not find structure fixer for name/class: " + fixerClass, cnfe);
        }
    }

    /**
     * If there is a fixerClass set then all conditions are good for a fixing operation
     * @return true if a fixer class is set
     */
    @JsonIgnore
    public boolean shouldFix() {
        return fixerClass != null;
    }

    private static String findClass(String fixerClass) throws ClassNotFoundException {
        String lowercased = fixerClass.toLowerCase(Locale.ROOT);
        // Nicknames are matched lower-cased; they must be registered with lower-case keys through
        // getNicknames().
        if (FIXER_CLASS_NICK_NAMES.containsKey(lowercased)) {
            return FIXER_CLASS_NICK_NAMES.get(lowercased);
        }

        // already found a full match
        if (FIXER_CLASS_STORAGE.containsKey(fixerClass)) {
            return FIXER_CLASS_STORAGE.get(fixerClass);
        }

        synchronized (FIXER_CLASS_STORAGE) {
            findClassWithNameOrClassName(fixerClass);
            return FIXER_CLASS_STORAGE.get(fixerClass);
        }
    }

    private static void findClassWithNameOrClassName(String fixerClass) throws ClassNotFoundException {
        try {
            // The name is first tried as given, then with the beldetia.fixers. prefix; if both
            // fail the second exception propagates and nothing is cached.
            FIXER_CLASS_STORAGE.put(fixerClass, loadClass(fixerClass));
        } catch (ClassNotFoundException e) {
            FIXER_CLASS_STORAGE.put(fixerClass, loadClass("beldetia.fixers." + fixerClass));
        }
    }

    private static String loadClass(String fixerClass) throws ClassNotFoundException {
        if (!FIXER_CLASS_STORAGE.containsKey(fixerClass)) {
            return Class.forName(fixerClass).getName();
        } else {
            return FIXER_CLASS_STORAGE.get(fixerClass);
        }
    }

    public static Map<String, String> getNicknames() {
        // The live mutable map is returned, which is how nicknames get registered.
        return FIXER_CLASS_NICK_NAMES;
    }
}
