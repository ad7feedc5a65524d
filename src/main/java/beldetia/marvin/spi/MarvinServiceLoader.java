/*
 * Loads every provider registered for a service interface through java.util.ServiceLoader and
 * builds each one into a list, skipping providers whose class carries the Experimental annotation
 * unless experimental is enabled. The two shorter overloads fill in this class's loader and then
 * experimental disabled.
 */
package beldetia.marvin.spi;

import com.beldetia.common.annotations.Experimental;

import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Stream;

/**
 * Load service interface implementations that are registered via ServiceLoader.
 *
 */
public class MarvinServiceLoader {

    public static <T> List<T> loadService(Class<T> serviceInterface, boolean experimentalEnabled, ClassLoader classLoader) {
        Stream<ServiceLoader.Provider<T>> services = ServiceLoader.load(serviceInterface, classLoader).stream();
        if (!experimentalEnabled) {
            // Provider.type() inspects the class without instantiating it, so excluded providers
            // are never constructed; only the ones that pass reach Provider::get.
            services = services.filter(provider -> !provider.type().isAnnotationPresent(Experimental.class));
        }
        return services.map(ServiceLoader.Provider::get).toList();
    }

    public static <T> List<T> loadService(Class<T> serviceInterface, boolean experimentalEnabled) {
        return loadService(serviceInterface, experimentalEnabled, MarvinServiceLoader.class.getClassLoader());
    }

    public static <T> List<T> loadService(Class<T> serviceInterface) {
        return loadService(serviceInterface, false);
    }
}
