package beldetia.calculations.clean;

/**
 * Clean function with no arguments to facilitate threaded execution.
 */
public interface CleanerFunction {

    /**
     * Returns true on success. Has no arguments, so it can be submitted to an executor as a
     * Callable.
     */
    boolean clean();
}
