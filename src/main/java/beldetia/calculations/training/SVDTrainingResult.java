package beldetia.calculations.training;

/**
 * The result of a linear least-squares training: the coefficient vector of the linear model,
 * optionally with the standard error of the fit and the covariance matrix of the coefficients.
 */
public class SVDTrainingResult {

    private final double[] coefficient;
    private double standardError = Double.NaN;
    private double[][] matrix = null;

    public SVDTrainingResult(double[] coefficient) {
        this.coefficient = coefficient;
    }

    /**
     * @return the coefficients of the linear model, one for each descriptor column
     */
    public double[] getCoefficient() {
        return coefficient;
    }

    /**
     * @return the standard error of the fit, NaN when unknown
     */
    public double getStandardError() {
        return standardError;
    }

    public void setStandardError(double standardError) {
        this.standardError = standardError;
    }

    /**
     * @return the covariance matrix of the coefficients, null when unknown
     */
    public double[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(double[][] matrix) {
        this.matrix = matrix;
    }
}
