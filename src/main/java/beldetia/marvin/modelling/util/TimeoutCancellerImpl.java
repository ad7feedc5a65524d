package beldetia.marvin.modelling.util;

/**
 * Cancels when the time limit has passed since the last reset.
 */
public class TimeoutCancellerImpl implements Canceller {

    private final long timeLimit;
    private long start = System.currentTimeMillis();

    /**
     * @param timeLimit the time limit in seconds; 0 or less means no limit
     */
    public TimeoutCancellerImpl(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    @Override
    public boolean isCancelled() {
        return timeLimit > 0 && System.currentTimeMillis() - start > timeLimit * 1000;
    }

    @Override
    public void reset() {
        start = System.currentTimeMillis();
    }
}
