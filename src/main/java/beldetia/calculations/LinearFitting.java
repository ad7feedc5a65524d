package beldetia.calculations;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Multiple linear regression without a constant term: fits y = sum(p[j] * x[j]) to the rows
 * set, by least squares through the pseudo-inverse of the X matrix (singular value
 * decomposition), so the fit also works when the rows do not determine every parameter.
 */
public class LinearFitting {

    private double[][] x;
    private double[] y;
    private double[] fittedParameters;

    /**
     * Allocates the data of a regression.
     *
     * @param mm the number of rows (observations)
     * @param nn the number of parameters
     */
    protected void setMultyXYSize(int mm, int nn) {
        x = new double[mm][nn];
        y = new double[mm];
        fittedParameters = null;
    }

    protected void setYValue(int indx, double yValue) {
        y[indx] = yValue;
    }

    protected void setMultyXValue(int rowIndx, int[] xValues) {
        for (int j = 0; j < x[rowIndx].length && j < xValues.length; j++) {
            x[rowIndx][j] = xValues[j];
        }
    }

    protected void runMultyRegression() {
        SingularValueDecomposition svd = new SingularValueDecomposition(new Array2DRowRealMatrix(x, false));
        fittedParameters = svd.getSolver().solve(new ArrayRealVector(y, false)).toArray();
    }

    protected double[] getFittedParameters() {
        return fittedParameters;
    }
}
