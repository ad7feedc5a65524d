package beldetia.common.util;

/**
 * Thrown when no implementation of a service interface can be found on the class path.
 */
public class ServiceNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceNotFoundException(Class<?> service) {
        super("No implementation found for service " + service.getName());
    }
}
