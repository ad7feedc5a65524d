package beldetia.common.util;

import java.lang.ref.Cleaner;
import java.util.function.Consumer;

/**
 * Releases a resource when its owner becomes unreachable, or earlier through the returned
 * {@link Cleaner.Cleanable}.
 */
public final class ResourceCleaner {

    private static final Cleaner CLEANER = Cleaner.create();

    private ResourceCleaner() {
    }

    /**
     * Registers the release action of a resource; the action must not refer to the owner.
     */
    public static <T> Cleaner.Cleanable register(Object owner, T resource, Consumer<? super T> release) {
        return CLEANER.register(owner, () -> release.accept(resource));
    }
}
