package beldetia.marvin.modelling.util;

/**
 * Tells a running search whether to stop.
 */
public interface Canceller {

    boolean isCancelled();

    /**
     * Starts the cancellation condition anew.
     */
    void reset();
}
