package beldetia.util.settings.loader;

/**
 * Checks the value of a property read from the settings.
 */
@FunctionalInterface
public interface PropertyValidator {

    /**
     * @param value the value read
     * @return true if the value may be kept
     */
    boolean isValidProperty(String value);
}
