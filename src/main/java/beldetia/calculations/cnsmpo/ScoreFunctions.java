package beldetia.calculations.cnsmpo;

import java.util.function.Function;

class ScoreFunctions {

    /**
     * Score 1 at or below lower, 0 above upper, linear in between; e.g. monotonic(3, 5) gives 0.5
     * for 4. Requires lower < upper.
     */
    static Function<Double, Double> monotonic(double lower, double upper) {
        if (lower >= upper) {
            throw new IllegalArgumentException();
        }
        return value -> {
            if (value <= lower) {
                return 1D;
            }
            if (value > upper) {
                return 0D;
            }
            return 1 - (value - lower) / (upper - lower);
        };
    }

    /**
     * Rises linearly from 0 at low1 to 1 at up1, then falls via monotonic(up2, low2); e.g.
     * hump(20, 40, 90, 120) gives 0.5 at 30 and 0.5 at 105.
     */
    static Function<Double, Double> hump(double low1, double up1, double up2, double low2) {
        // Built eagerly so an invalid up2/low2 pair throws when the enum is initialised, not on
        // first use.
        Function<Double, Double> monotonicScore = monotonic(up2, low2);
        return value -> {
            if (value <= low1) {
                return 0D;
            }
            if (value > low1 && value <= up1) {
                return (value - low1) / (up1 - low1);
            }
            return monotonicScore.apply(value);
        };
    }
}
