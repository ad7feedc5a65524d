package beldetia.calculations;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Multiple linear regression without intercept: finds the parameters p that minimize
 * |X p - y|^2 for the rows set by {@link #setYValue} and {@link #setMultyXValue}. The solution
 * is taken through the singular value decomposition of X, so an underdetermined system (fewer
 * rows than parameters) gets the least squares solution of least norm.
 */
public class LinearFitting {

    private double[][] x;
    private double[] y;
    private double[] fittedParameters = new double[0];

    /**
     * Sets the size of the system.
     *
     * @param mm number of rows (observations)
     * @param nn number of parameters
     */
    protected void setMultyXYSize(int mm, int nn) {
        x = new double[mm][nn];
        y = new double[mm];
        fittedParameters = new double[nn];
    }

    protected void setYValue(int indx, double yValue) {
        y[indx] = yValue;
    }

    /**
     * @param rowIndx row index
     * @param xValues the descriptor values of the row, one per parameter
     */
    protected void setMultyXValue(int rowIndx, int[] xValues) {
        for (int j = 0; j < xValues.length && j < x[rowIndx].length; j++) {
            x[rowIndx][j] = xValues[j];
        }
    }

    /**
     * Fits the parameters; {@link #getFittedParameters()} returns them.
     */
    protected void runMultyRegression() {
        if (x.length == 0 || x[0].length == 0) {
            return;
        }
        RealMatrix m = new Array2DRowRealMatrix(x, false);
        fittedParameters = new SingularValueDecomposition(m).getSolver()
                .solve(new ArrayRealVector(y, false)).toArray();
    }

    protected double[] getFittedParameters() {
        return fittedParameters;
    }
}
