package beldetia.sss.search.timeout;

import java.util.function.LongSupplier;

/**
 * Provides ticker functions; the ticker returns the current time in milliseconds.
 */
public class Tickers {
    /**
     * Wall clock time, so system clock changes move the deadline.
     */
    private static final LongSupplier MILLISECOND_TICKER = () -> System.currentTimeMillis();

    public static LongSupplier millisecondTicker() {
        return MILLISECOND_TICKER;
    }
}
