package beldetia.util.concurrent.util;

/**
 * Logging helpers.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Returns the message of the innermost cause of the throwable that has a message, or the
     * class name of the innermost cause if none has.
     */
    public static String getInnermostMessage(Throwable t) {
        String message = null;
        Throwable innermost = t;
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            innermost = c;
            if (c.getMessage() != null) {
                message = c.getMessage();
            }
        }
        return message != null ? message : innermost.getClass().getName();
    }
}
