package beldetia.util.abbrevgroup;

/**
 * Receives the progress of the loading of an {@link AbbrevGroupStorage}; override the events
 * of interest.
 */
public abstract class ProgressAdapter {

    /**
     * Called in the loading thread when all abbreviated groups are loaded.
     */
    public void progressFinished() {
    }
}
