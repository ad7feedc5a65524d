package beldetia.standardizer.util;

import java.util.Arrays;

/**
 * Utility class for numbers
 */
public class NumberUtil {

    public static final int MAX_DENOMINATOR_DEF = 10;

    private final int n;
    private final double epsilon1;
    private final double epsilon2;
    
    /**
     * Stores the double representations of fractions f < 1 with denominators up to n
     */
    private double[] fraction2double = null;

    public NumberUtil() {
        this(MAX_DENOMINATOR_DEF);
    }

    /**
     * Constructor
     *
     * @param n maximum denominator
     */
    private NumberUtil(int n) {
        this.n = n;
        // One slot per fraction a/b with 1 <= a < b <= n; for n = 10 that is 45 slots, filled
        // lazily in loop order.
        fraction2double = new double[n * (n - 1) / 2];
        Arrays.fill(fraction2double, Double.NaN);

        // Half of 1/n; fractional parts closer than this to 0 or 1 round to an integer, e.g. 0.05
        // for n = 10.
        this.epsilon1 = 1D / n * 0.5;
        // Half of 1/n^2; a candidate this close ends the search early, e.g. 0.005 for n = 10.
        this.epsilon2 = 1D / (n * (double)n) * 0.5;
    }


    /**
     * Searches for a rational number of its double representation
     *
     * @param x double
     * @return 2 element array
     *         [0] (+/-)numerator, [1] denominator
     *         rounds to the nearest integer when x is too near
     */
    public int[] findFraction(double x) {
        int sign = 1;
        if (x < 0) {
            sign = -1;
            x = -x;
        }
        // separates integral part from fraction
        int k = (int) Math.floor(x);
        // Only the fractional part in [0, 1) is matched; k is added back as a + k*b, so 2.5 gives
        // {5, 2}.
        x -= k;
        // rounds to 0 or 1
        if (x < epsilon1) {
            return new int[]{sign * k, 1};
        } else if (x > 1 - epsilon1) {
            return new int[]{sign * (k + 1), 1};
        }
        // tries out all denominators
        double mindiff = 1;
        int a = -1;
        int b = -1;
        // array index for stored values
        int i = 0;
        // denominator
        for (int d = 1; d < n; ++d) {
            // "actual" denominator
            int b0 = d + 1;
            // numerator
            for (int a0 = 1; a0 <= d; ++a0) {
                // calculates value if not present
                if (Double.isNaN(fraction2double[i])) {
                    fraction2double[i] = a0 / (double)b0;
                }
                double diff = Math.abs(fraction2double[i] - x);
                // keeps minimum
                if (diff < mindiff) {
                    a = a0;
                    b = b0;
                    // stops at accurate values
                    if (diff < epsilon2) {
                        return new int[]{sign * (a + k * b), b};
                    }
                    mindiff = diff;
                }
                // The index advances in the same order the slots were sized, keeping
                // fraction2double[i] equal to a0/b0.
                ++i;
            }
        }
        return new int[]{sign * (a + k * b), b};
    }

    /**
     * Searches for the Greates Common Divisor
     *
     * @param x number array
     * @return greatest common divisor
     */
    public static int findGreatestCommonDivisor(int[] x) {
        if (x.length == 0) {
            // An empty array yields 0, which is also the result for all-zero input.
            return 0;
        }
        if (x.length == 1) {
            return Math.abs(x[0]);
        }
        int d = findGreatestCommonDivisor(x[0], x[1]);
        for (int i = 2; i < x.length; ++i) {
            d = findGreatestCommonDivisor(d, x[i]);
        }
        return d;
    }

    /**
     * Searches for the Greatest Common Divisor of 2 numbers (Euclides algorithm)
     *
     * @param x1 int
     * @param x2 int
     * @return greatest common divisor
     */
    private static int findGreatestCommonDivisor(int x1, int x2) {
        if (x1 < 0) {
            x1 = -x1;
        }
        if (x2 < 0) {
            x2 = -x2;
        }
        // Sorting so x1 <= x2 makes gcd start with the smaller value; gcd(0, x) returns x.
        if (x1 > x2) {
            int tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        return gcd(x1, x2);
    }

    /**
     * Greatest common divisor (Euclides algorithm)
     *
     * @param x1 int
     * @param x2 int
     * @return int
     */
    private static int gcd(int x1, int x2) {
        if (x1 == 0) {
            return x2;
        }
        x2 %= x1;
        return gcd(x2, x1);
    }

}
