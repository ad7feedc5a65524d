package beldetia.marvin.collecting;

/**
 * Provides the URL for logging.
 */
public interface URLProvider {

    /**
     * Called by the manager when collection starts, both for the sender and for the log line.
     */
    String getURL();
}
