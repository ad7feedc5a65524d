/*
 * Countdown against a supplied clock: start stores the current tick plus duration as endTime, and
 * isExpired is true once the clock goes beyond it.
 */
package beldetia.sss.search.timeout;

import java.util.function.LongSupplier;

public class CountDownTimer implements TimeLimit {
    private final long duration;
    private long endTime;
    private final LongSupplier ticker;

    /**
     * @param ticker ticker function providing clock
     * @param duration count down interval
     */
    CountDownTimer(LongSupplier ticker, long duration) {
        this.ticker = ticker;
        this.duration = duration;
    }

    @Override
    public boolean isExpired() {
        // Before start is called endTime is 0, so any positive tick already reads as expired.
        return ticker.getAsLong() > endTime;
    }

    public void start() {
        endTime = ticker.getAsLong() + duration;
    }
}
