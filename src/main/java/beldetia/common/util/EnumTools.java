package beldetia.common.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for sets of enum constants.
 */
public final class EnumTools {

    private EnumTools() {
    }

    /**
     * Returns an unmodifiable set of the given constants.
     */
    @SafeVarargs
    public static <E extends Enum<E>> Set<E> setOf(E... values) {
        Set<E> set = new HashSet<>();
        Collections.addAll(set, values);
        return Collections.unmodifiableSet(set);
    }

    public static SetBuilder setBuilder() {
        return new SetBuilder();
    }

    /**
     * Collects constants conditionally; {@link #build()} gives an unmodifiable set typed by the
     * receiving variable.
     */
    public static final class SetBuilder {

        private final Set<Enum<?>> values = new HashSet<>();

        private SetBuilder() {
        }

        public SetBuilder addIf(boolean condition, Enum<?> value) {
            if (condition) {
                values.add(value);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public <E extends Enum<E>> Set<E> build() {
            return Collections.unmodifiableSet((Set<E>) (Set<?>) new HashSet<>(values));
        }
    }
}
