package beldetia.sss.search.timeout;

/**
 * Creates time limits.
 */
public class TimeLimits {

    private static final TimeLimit ETERNITY = () -> false;

    /** @return a limit that never expires */
    public static TimeLimit eternity() {
        return ETERNITY;
    }

    /**
     * @param milliseconds the length of the countdown, measured from each {@link CountDownTimer#start()}
     * @return a countdown on the wall clock
     */
    public static CountDownTimer countDownFrom(long milliseconds) {
        return new CountDownTimer(Tickers.millisecondTicker(), milliseconds);
    }
}
