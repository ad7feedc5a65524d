package beldetia.calculations.training;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Linear least-squares fitting through the singular value decomposition of the descriptor
 * matrix: the coefficients are the pseudo-inverse solution, so columns that no example uses get
 * zero coefficients. The result holds the standard error of the fit and the covariance matrix
 * of the coefficients. The same object predicts with fitted coefficients as the dot product of
 * the coefficients and the descriptors.
 */
public class SVDFitting implements FittingAlgorithm<SVDTrainingResult>, PredictionAlgorithm<SVDTrainingResult> {

    /** Singular values below this fraction of the largest one are taken as zero. */
    private static final double RELATIVE_TOLERANCE = 1e-10;

    private volatile float progress = -1;

    private SVDTrainingResult coefficients = null;

    @Override
    public SVDTrainingResult fit(DescriptorMatrix descriptors, double[] values) {
        progress = 0;
        try {
            int rows = Math.min(descriptors.getRowCount(), values.length);
            int cols = descriptors.getColumnCount();
            if (rows == 0) {
                return new SVDTrainingResult(new double[cols]);
            }
            double[][] x = new double[rows][];
            for (int i = 0; i < rows; i++) {
                x[i] = descriptors.getRow(i).clone();
            }
            RealMatrix a = new Array2DRowRealMatrix(x, false);
            RealVector y = new ArrayRealVector(values, 0, rows);
            SingularValueDecomposition svd = new SingularValueDecomposition(a);
            progress = 0.5f;
            double[] s = svd.getSingularValues();
            double limit = s.length > 0 ? s[0] * RELATIVE_TOLERANCE : 0;
            RealMatrix u = svd.getU();
            RealMatrix v = svd.getV();
            double[] coef = new double[cols];
            double[][] cov = new double[cols][cols];
            int rank = 0;
            for (int k = 0; k < s.length; k++) {
                if (s[k] <= limit) {
                    continue;
                }
                rank++;
                double uy = u.getColumnVector(k).dotProduct(y) / s[k];
                double inv2 = 1.0 / (s[k] * s[k]);
                for (int i = 0; i < cols; i++) {
                    double vik = v.getEntry(i, k);
                    coef[i] += vik * uy;
                    for (int j = 0; j < cols; j++) {
                        cov[i][j] += vik * v.getEntry(j, k) * inv2;
                    }
                }
            }
            double rss = 0;
            for (int i = 0; i < rows; i++) {
                double r = values[i] - Stat.multiply(x[i], coef, true);
                rss += r * r;
            }
            SVDTrainingResult result = new SVDTrainingResult(coef);
            if (rows > rank) {
                double se = Math.sqrt(rss / (rows - rank));
                result.setStandardError(se);
                for (int i = 0; i < cols; i++) {
                    for (int j = 0; j < cols; j++) {
                        cov[i][j] *= se * se;
                    }
                }
                result.setMatrix(cov);
            }
            return result;
        } finally {
            progress = -1;
        }
    }

    @Override
    public float getProgress() {
        return progress;
    }

    @Override
    public void setCoefficients(SVDTrainingResult trainingResults) {
        this.coefficients = trainingResults;
    }

    @Override
    public double predict(double[] descriptors) {
        if (coefficients == null || coefficients.getCoefficient() == null) {
            return Double.NaN;
        }
        return Stat.multiply(coefficients.getCoefficient(), descriptors, true);
    }

    /**
     * The error of a prediction with a linear model: the half width of the two-sided confidence
     * interval of the predicted value, z * sqrt(se^2 + x' C x), where C is the covariance matrix
     * of the coefficients and z the normal quantile of the confidence level.
     *
     * @param coefs the descriptor vector of the predicted item
     * @param se    the standard error of the fit
     * @param cov   the covariance matrix of the coefficients, can be null
     * @param confL the confidence level, between 0 and 1
     * @return the error, NaN when the standard error is unknown
     */
    public static double calcPredictionError(double[] coefs, double se, double[][] cov, double confL) {
        if (Double.isNaN(se)) {
            return Double.NaN;
        }
        double variance = se * se;
        if (cov != null) {
            int n = Math.min(coefs.length, cov.length);
            for (int i = 0; i < n; i++) {
                if (coefs[i] == 0) {
                    continue;
                }
                for (int j = 0; j < n && j < cov[i].length; j++) {
                    variance += coefs[i] * cov[i][j] * coefs[j];
                }
            }
        }
        double z = new NormalDistribution().inverseCumulativeProbability((1 + confL) / 2);
        return z * Math.sqrt(variance);
    }
}
