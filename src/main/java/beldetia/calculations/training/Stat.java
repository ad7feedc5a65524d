package beldetia.calculations.training;

/**
 * This class contains several statistical functions for data sets. Similar
 * functions can be found in specific libraries easily, like Apache math, for
 * instance.
 *
 */
public class Stat {

    /**
     * Calculates the Pearson R2 value of points (x,y). Please pay attention:
     * the Pearson R2 value is not an 'objective' statistics! The error of the
     * point set should be calculated and may be a better pointer.
     *
     * @param x the definition ranges of the y values, not confused with the F(x)
     *          too...
     * @param y some values
     * @return the R2 value of the point set (x,y), supposing that fitted value
     *         equiv F(x)
     */
    public static double pearsonR2(double[] x, double[] y) {

        // x holds the observed values and y the fitted ones: R2 = 1 - sum((y-x)^2) /
        // sum((x-mean)^2). For x = {1,2,3} and y = {1,2,4}, 1 - 1/2 = 0.5.
        double xMean = mean(x);
        double sSD = 0;
        double preSS = 0;

        for (int i = 0; i < x.length; i++) {
            sSD += (x[i] - xMean) * (x[i] - xMean);
            preSS += (y[i] - x[i]) * (y[i] - x[i]);
        }

        // Constant x makes sSD zero, so the result is negative infinity or NaN; y must be at least
        // as long as x.
        double r2 = 1 - preSS / sSD;
        return r2;
    }

    /**
     * Calculates the variance of vector v. This is different from a statistical
     * variance definition: the square root of the sample variance is returned.
     *
     * @param v the vector to calculate the variance of.
     * @return the variance of the vector v.
     */
    public static double variance(double[] v) {
        return variance(v, Double.NaN);
    }

    /**
     * Calculates the variance of vector v. This is different from a statistical
     * variance definition: the square root of the sample variance is returned.
     * If the mean is already calculated, it can be passed.
     *
     * @param v    the vector to calculate the variance of.
     * @param mean the mean value to calculate the variance around, so no
     *             recalculation of the mean of the vector; NaN to calculate it.
     * @return the variance of the vector v.
     */
    public static double variance(double[] v, double mean) {

        // A single value is taken to have no spread and returns 0 before the empty-input check.
        if (v.length == 1) {
            return 0;
        }
        if (v.length == 0) {
            throw new UnsupportedOperationException("Calculating variance of a zero length vector.");
        }

        if (Double.isNaN(mean)) {
            mean = mean(v);
        }

        double s = 0.0;
        for (int i = 0; i < v.length; i++) {
            s += (v[i] - mean) * (v[i] - mean);
        }
        // The n-1 divisor gives the sample estimate, and the square root makes the result a
        // standard deviation. For {1,3}, s = 2, giving about 1.414.
        s = s / (double) (v.length - 1);

        return Math.sqrt(s);
    }


    /**
     * Calculates the mean of vector v.
     *
     * @param v the vector to calculate the mean of.
     * @return the mean of the vector.
     */
    public static double mean(double[] v) {

        if (v.length == 0) {
            throw new UnsupportedOperationException("Calculating mean of a zero length vector.");
        }

        double r = 0.0;
        for (int i = 0; i < v.length; i++) {
            r += v[i];
        }
        r /= (double) v.length;

        return r;
    }


    public static double multiply(double[] vec1, double[] vec2) {
        return multiply(vec1, vec2, false);
    }

    /**
     * Calculates the dot product of vector vec1 and vec2. The shorter vector is
     * padded with zeros. Depending on the boolean flag, a NaN value in any of the
     * vector indexes will result zero or NaN as the whole calculation scalar.
     *
     * @param vec1 the first vector
     * @param vec2 the second vector
     * @param ignoreNaN  if true then NaN products are interpreted zero, if false then
     * a single NaN value on any of the vectors results NaN sum after multiplication
     * @return the dot product of the two vectors
     */
    public static double multiply(double[] vec1, double[] vec2, boolean ignoreNaN) {
        double[] fitted1 = vec1;
        double[] fitted2 = vec2;
        if (vec1.length < vec2.length) {
            fitted1 = fitToSize(vec1, vec2.length);
        } else if (vec2.length < vec1.length) {
            fitted2 = fitToSize(vec2, vec1.length);
        }

        double multiplication = 0d;

        // Without ignoreNaN, the loop stops as soon as the sum becomes NaN.
        for (int i = 0; i < fitted1.length && (ignoreNaN || !Double.isNaN(multiplication));i++) {
            double mul = fitted1[i] * fitted2[i];
            // Without ignoreNaN, a zero factor is skipped, so 0 * NaN or 0 * infinity adds
            // nothing. With ignoreNaN, only NaN products are skipped.
            boolean skip = ignoreNaN ? Double.isNaN(mul) : fitted1[i] == 0d || fitted2[i] == 0d;
            multiplication += skip ? 0d : mul;
        }

        return multiplication;
    }

    private static double[] fitToSize(double[] vec, int length) {
        // The original array is returned, not copied, when it is already long enough.
        if (vec.length >= length) {
            return vec;
        }
        double[] tmpVec = new double[length];
        System.arraycopy(vec, 0, tmpVec, 0, vec.length);
        return tmpVec;
    }

    public static double calcPredictionError(double[] coefs, double se, double confL, double[][] cov) {
        return SVDFitting.calcPredictionError(coefs, se, cov, confL);
    }
}
