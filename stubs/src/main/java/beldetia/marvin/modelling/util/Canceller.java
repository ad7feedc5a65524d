/*
 * Part of the conformer search stand-in (conformers are stand-ins, see the README): tells a long
 * search to stop.
 */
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
