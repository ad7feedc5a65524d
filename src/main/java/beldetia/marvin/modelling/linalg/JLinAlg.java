package beldetia.marvin.modelling.linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

import java.util.Arrays;

/**
 * Vector and matrix operations.
 */
public final class JLinAlg {

    private JLinAlg() {
    }

    /**
     * @return the dot product over the length of the shorter vector
     */
    public static double VDot(double[] a, double[] b) {
        double s = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            s += a[i] * b[i];
        }
        return s;
    }

    /**
     * @return the Euclidean length
     */
    public static double VLength(double[] a) {
        return Math.sqrt(VDot(a, a));
    }

    /**
     * @return the product of the matrix and the vector
     */
    public static double[] mVMultiply(Matrix m, double[] v) {
        double[] r = new double[m.getRowCount()];
        for (int i = 0; i < r.length; i++) {
            r[i] = VDot(m.a[i], v);
        }
        return r;
    }

    /**
     * A real matrix. {@link #diagonalize()} finds the eigenvalues and the right eigenvectors of a
     * symmetric matrix.
     */
    public static class Matrix {

        /** The elements, by rows. */
        public final double[][] a;

        /**
         * The right eigenvectors after {@link #diagonalize()} in increasing order of the
         * eigenvalues, one in each element array (a[j] is the j-th eigenvector), so that
         * {@link JLinAlg#mVMultiply(Matrix, double[])} gives the components of a vector along
         * them; null before, empty when the matrix is singular.
         */
        public Matrix aREV;

        public Matrix(double[][] a) {
            this.a = a;
        }

        public int getRowCount() {
            return a.length;
        }

        /**
         * Diagonalizes the symmetric matrix. The eigenvectors are set only if no eigenvalue is
         * zero: a singular matrix, such as the inertia tensor of a linear molecule, gets none.
         */
        public void diagonalize() {
            int n = a.length;
            EigenDecomposition ed = new EigenDecomposition(new Array2DRowRealMatrix(a));
            double[] eigenvalues = ed.getRealEigenvalues();
            Integer[] order = new Integer[n];
            double max = 0;
            for (int i = 0; i < n; i++) {
                order[i] = i;
                max = Math.max(max, Math.abs(eigenvalues[i]));
            }
            for (double e : eigenvalues) {
                if (Math.abs(e) <= 1e-10 * max) {
                    aREV = new Matrix(new double[0][0]);
                    return;
                }
            }
            Arrays.sort(order, (x, y) -> Double.compare(eigenvalues[x], eigenvalues[y]));
            double[][] vec = new double[n][n];
            for (int j = 0; j < n; j++) {
                vec[j] = ed.getEigenvector(order[j]).toArray();
            }
            aREV = new Matrix(vec);
        }
    }
}
