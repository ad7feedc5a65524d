/*
 * Finds enum constants by a loosened name. Each enum class gets a map, built on first use and
 * cached in a static field, keyed by its constant names upper-cased in the US locale with
 * underscores removed. valueOf upper-cases the given name the same way before looking it up.
 */
package beldetia.marvin.uif.action.manager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for enum related operations.
 */
class EnumHelper {

    private static final Map<Class<? extends Enum<?>>, Map<String, ? extends Enum<?>>>
    enums = newMap();

    @SuppressWarnings({"unchecked"})
    private static <E extends Enum<E>> Map<String, ? extends Enum<?>> getMappings(
            Class<E> clazz) {
        if (enums.containsKey(clazz))
            return enums.get(clazz);
        Map<String, E> result = createMappings(clazz);
        enums.put((Class<? extends Enum<?>>)clazz, result);
        return result;
    }

    private static <E extends Enum<E>> Map<String, E> createMappings(
            Class<E> clazz) {
        Map<String, E> result = newMap();
        for (E e : clazz.getEnumConstants()) {
            // For example, MAX_VALUE is keyed as MAXVALUE.
            result.put(e.name().toUpperCase(Locale.US).replaceAll("_", ""), e);
        }
        return result;
    }

    private static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    /**
     * @param clazz the enum class
     * @param name a name of an enum constant without any underscores [_],
     *        case-insensitive
     */
    static <E extends Enum<E>> E valueOf(Class<E> clazz, String name) {
        // An unknown name gives null, and clazz.cast passes null through.
        return clazz.cast(getMappings(clazz).get(name.toUpperCase(Locale.US)));
    }

}
