package beldetia.marvin.util;

/**
 * Shows the errors and warnings of a Marvin component to the user.
 */
public interface ErrorDisplay {

    /**
     * @param msg a message describing the error, or null
     * @param ex the exception describing the error
     */
    void error(String msg, Throwable ex);

    /**
     * @param t the exception describing the error
     */
    void error(Throwable t);

    /**
     * @param msg the warning
     * @param details more about it, or null
     */
    void warning(String msg, String details);

    /**
     * @return true if an error was shown
     */
    boolean hasError();

    /**
     * @param sex the security exception thrown by the Java virtual machine
     * @param protocol the protocol the exception occurred for, or null if not known
     */
    void firewallError(SecurityException sex, String protocol);
}
