package beldetia.common.util;

import java.util.ServiceLoader;
import java.util.function.Predicate;

/**
 * A service implementation looked up with {@link ServiceLoader} at the first {@link #get()}.
 * Providers are listed in {@code META-INF/services/<service name>} files and are loaded with the
 * class loader of the anchor class.
 *
 * @param <T> the service type
 */
public class LazyService<T> extends Lazy<T> {

    /**
     * What {@link #get()} gives when no accepted provider is found.
     */
    public enum WhenNotFound {
        /** get() returns null. */
        RETURN_NULL
    }

    private LazyService(Class<T> service, Class<?> anchor, Predicate<Class<? extends T>> filter) {
        super(() -> load(service, anchor, filter));
    }

    /**
     * The first provider of the service.
     */
    public static <T> LazyService<T> of(Class<T> service, Class<?> anchor, WhenNotFound whenNotFound) {
        return new LazyService<>(service, anchor, t -> true);
    }

    /**
     * The first provider of the service whose implementation class the filter accepts.
     */
    public static <T> LazyService<T> ofFiltered(Class<T> service, Class<?> anchor,
                                                Predicate<Class<? extends T>> filter,
                                                WhenNotFound whenNotFound) {
        return new LazyService<>(service, anchor, filter);
    }

    private static <T> T load(Class<T> service, Class<?> anchor, Predicate<Class<? extends T>> filter) {
        return ServiceLoader.load(service, anchor.getClassLoader()).stream()
                .filter(p -> filter.test(p.type()))
                .findFirst()
                .map(ServiceLoader.Provider::get)
                .orElse(null);
    }
}
