package com.beldetia.marvin.service.structurechecker.dto;

import beldetia.checkers.StructureChecker;

import com.beldetia.marvin.service.structurechecker.AtomLabelConverter;
import com.beldetia.marvin.service.structurechecker.exception.CheckerClassNotFoundException;
import com.beldetia.marvin.service.structurechecker.factory.StructureCheckerFactory;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Slf4j
/**
 * Stores data of a single structurechecker, also caches checker class names, implements dynamic properties storage
 */
public class StructureCheckerSetting {
    /**
     * Cache from the name as given by the caller to the loaded class's fully qualified name; it is
     * filled lazily and shared by all instances.
     */
    private static final Map<String, String> CHECKER_CLASS_STORAGE = new ConcurrentHashMap<>();
    /**
     * Keys are looked up lower-cased, so entries must be registered under lower-case keys to
     * match.
     */
    private static final Map<String, String> CHECKER_CLASS_NICK_NAMES = new HashMap<>();
    private static final Map<String, List<String>> FIXERS_OF_CHECKER = new HashMap<>();

    private static final StructureCheckerFactory checkerFactory = new StructureCheckerFactory();

    /**
     * When set, setCheckerClass accepts only this class's full or simple name; it is excluded from
     * JSON so clients cannot set it.
     */
    @JsonIgnore
    protected Class<? extends StructureChecker> expectedClass = null;

    /**
     * Identifier of the checker; when set, it is written into the name of the checker's
     * {@link StructureChecker#getDescriptor()}.
     */
    @Schema(description = "this will be the identifier of the stucture checker", example = "MyStructureChecker")
    private String displayName;

    /**
     * Fully qualified name of the class or the class simple name. <br/>
     * If the new StructureChecker class is in the beldetia.checkers package you can use the simple class name. <br/>
     * Otherwise, you need to use the fully qualified name. <br/>
     * "HeavyAtomDegreeChecker"| "beldetia.checkers.HeavyAtomDegreeChecker"
     */
    @Schema(description = "The class, that will be used for StructureChecking, if can not be loaded, than beldetia.checkers.<checkerClass> will be tried to be loaded", example = "MissingAtomMapChecker")
    private String checkerClass;

    /**
     * The properties' names and values are the optional configurations of the imported StructureChecker (check {@link StructureChecker} javadoc for more).
     * The value of the "excluded" property is converted to atom labels before it is set.
     */
    private final Map<String, Object> properties = new HashMap<>();

    /**
     * This is where the magic happens: <br/>
     * It will try to instantiate the StructureChecker from the given class name with reflectionally
     * invoking the setters of these properties if present
     *
     * @return fully configured structurechecker
     */
    public StructureChecker resolveToStructureChecker() {
        if (checkerClass == null) {
            throw new CheckerClassNotFoundException("CheckerClass was not found");
        }

        // A null checkerClass is rejected above, so the factory always gets a name that
        // setCheckerClass has already resolved.
        StructureChecker checker = checkerFactory.forName(checkerClass);

        properties.forEach((key, value) -> {
            try {
                // The "excluded" value must arrive as a List; any other type makes the cast fail,
                // and the property is only logged and skipped.
                var propValue = "excluded".equals(key) ? AtomLabelConverter.fromList((List) value) : value;

                // The setter is matched on the value's exact runtime class, so a JSON integer will
                // not match a setter taking a primitive int or a long and is skipped. A null value
                // throws here and is skipped the same way.
                Method setter = checker.getClass().getMethod("set" + capitalize(key), propValue.getClass());
                setter.invoke(checker, propValue);
            } catch (Exception e) {
                // One bad property does not abort the others; the checker is returned with
                // whatever could be applied.
                log.warn("Could not set property '{}' on checker class '{}': {}", key, checker.getClass(), e.getMessage());
            }
        });
        // The display name is applied last, after all properties are set.
        setDisplayNameToChecker(checker);

        return checker;
    }

    private String capitalize(String str) {
        // Only the first character is upper-cased, so "maxDegree" becomes "setMaxDegree".
        return (str == null || str.isEmpty()) ? str : str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * If a display name is given, it is set as the name of the checker's {@link StructureChecker#getDescriptor()}.
     */
    @JsonIgnore
    private void setDisplayNameToChecker(StructureChecker checker) {
        if (displayName != null && !displayName.isEmpty()) {
            checker.getDescriptor().setName(displayName);
        }
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * All additionaly set properties will be returned
     *
     * @return a copy of the properties map
     */
    @JsonAnyGetter
    public Map<String, Object> anyGetter() {
        // A copy is returned so that serialising the setting cannot change the stored properties.
        return new HashMap<>(properties);
    }

    /**
     * Will set the property to the map
     *
     * @param name  name of the property
     * @param value value of the property
     */
    @JsonAnySetter
    public void anySetter(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * Setting the class of the Structure Checker after checking it against the expected class,
     * resolving nicknames, simple and fully qualified class names
     *
     * @param checkerClass checker class name
     */
    public void setCheckerClass(String checkerClass) {
        // Validation runs before resolution, so a mismatch against expectedClass fails even if the
        // name would load.
        validateClass(checkerClass);
        try {
            this.checkerClass = findClass(checkerClass);
        } catch (ClassNotFoundException cnfe) {
            log.debug("Could not load class for name or class: {}", checkerClass, cnfe);
            throw new CheckerClassNotFoundException("Could not find structure checker for name/class: " + checkerClass, cnfe);
        }
    }

    protected void validateClass(String checkerClass) {
        if (this.expectedClass != null && !this.expectedClass.getName().equals(checkerClass) && !this.expectedClass.getSimpleName().equals(checkerClass)) {
            throw new IllegalArgumentException("Expected: " + this.expectedClass.getName() + ", but got: " + checkerClass);
        }
    }

    /**
     * Accepts: <br/>
     * <ul>
     *     <li>simple class names like GrossErrorChecker</li>
     *     <li>simple names like gross-error,</li>
     *     <li>fully qualified class names</li>
     *</ul>
     *
     * @param checkerClass name or class
     * @return the full qualified name
     * @throws ClassNotFoundException thrown if none of the above can be resolved into a loadable class
     */
    private static String findClass(String checkerClass) throws ClassNotFoundException {
        // Nicknames are matched case-insensitively; class names below are matched exactly as
        // given.
        String lowercased = checkerClass.toLowerCase(Locale.ROOT);
        if (CHECKER_CLASS_NICK_NAMES.containsKey(lowercased)) {
            return CHECKER_CLASS_NICK_NAMES.get(lowercased);
        }

        // already found a full match
        if (CHECKER_CLASS_STORAGE.containsKey(checkerClass)) {
            return CHECKER_CLASS_STORAGE.get(checkerClass);
        }

        synchronized (CHECKER_CLASS_STORAGE) {
            // On failure nothing is stored and the ClassNotFoundException leaves the synchronized
            // block, so a later call tries again.
            findClassWithNameOrClassName(checkerClass);
            return CHECKER_CLASS_STORAGE.get(checkerClass);
        }
    }

    private static void findClassWithNameOrClassName(String checkerClass) throws ClassNotFoundException {
        try {
            // The name is first tried as a fully qualified name, then as a simple name in
            // beldetia.checkers; for example "HeavyAtomDegreeChecker" resolves to
            // "beldetia.checkers.HeavyAtomDegreeChecker".
            CHECKER_CLASS_STORAGE.put(checkerClass, loadClass(checkerClass));
        } catch (ClassNotFoundException e) {
            CHECKER_CLASS_STORAGE.put(checkerClass, loadClass("beldetia.checkers." + checkerClass));
        }
    }

    private static String loadClass(String checkerClass) throws ClassNotFoundException {
        if (!CHECKER_CLASS_STORAGE.containsKey(checkerClass)) {
            return Class.forName(checkerClass).getName();
        } else {
            return CHECKER_CLASS_STORAGE.get(checkerClass);
        }
    }

    public static Map<String, String> getNicknames() {
        return CHECKER_CLASS_NICK_NAMES;
    }

    /**
     * Registers fixers to a checker.
     * If the checker already has registered fixers, the given ones are appended to its list.
     *
     * @param checker String class name representation of a checker extending StructureChecker
     * @param fixers List of String class name representation of fixers extending StructureFixer
     */
    public static void registerFixerList(String checker, List<String> fixers) {
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // registry, and repeated registration appends, so duplicates can accumulate.
        FIXERS_OF_CHECKER.merge(checker, new ArrayList<>(fixers), (existing, newFixers) -> {
            existing.addAll(newFixers);
            return existing;
        });
    }

    /**
     * Registers every fixer list of the given map
     *
     * @param fixers Map containing [<b>checker class name</b>, <b>list of fixers</b>] as key-value pairs
     */
    public static void registerFixers(Map<String, List<String>> fixers) {
        fixers.forEach(StructureCheckerSetting::registerFixerList);
    }

    public static void clearFixers() {
        FIXERS_OF_CHECKER.clear();
    }

    public static Map<String, List<String>> getFixers() {
        // The live map is returned; callers can modify the registry through it.
        return FIXERS_OF_CHECKER;
    }
}
