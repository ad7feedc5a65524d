package beldetia.marvin.modelling.linalg;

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
         * The right eigenvectors after {@link #diagonalize()}, as columns in increasing order
         * of the eigenvalues; empty before, or when the matrix is singular.
         */
        public Matrix aREV = new Matrix(new double[0][0]);

        public Matrix(double[][] a) {
            this.a = a;
        }

        public int getRowCount() {
            return a.length;
        }

        /**
         * Diagonalizes the symmetric matrix with Jacobi rotations. The eigenvectors are set only if
         * no eigenvalue is zero: a singular matrix, such as the inertia tensor of a linear
         * molecule, gets none.
         */
        public void diagonalize() {
            int n = a.length;
            double[][] d = new double[n][];
            for (int i = 0; i < n; i++) {
                d[i] = a[i].clone();
            }
            double[][] v = new double[n][n];
            for (int i = 0; i < n; i++) {
                v[i][i] = 1;
            }
            for (int sweep = 0; sweep < 100; sweep++) {
                double off = 0;
                for (int p = 0; p < n; p++) {
                    for (int q = p + 1; q < n; q++) {
                        off += d[p][q] * d[p][q];
                    }
                }
                if (off < 1e-30) {
                    break;
                }
                for (int p = 0; p < n; p++) {
                    for (int q = p + 1; q < n; q++) {
                        if (Math.abs(d[p][q]) < 1e-300) {
                            continue;
                        }
                        double theta = (d[q][q] - d[p][p]) / (2 * d[p][q]);
                        double t = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
                        if (theta == 0) {
                            t = 1;
                        }
                        double c = 1 / Math.sqrt(t * t + 1);
                        double s = t * c;
                        for (int k = 0; k < n; k++) {
                            double dkp = d[k][p];
                            double dkq = d[k][q];
                            d[k][p] = c * dkp - s * dkq;
                            d[k][q] = s * dkp + c * dkq;
                        }
                        for (int k = 0; k < n; k++) {
                            double dpk = d[p][k];
                            double dqk = d[q][k];
                            d[p][k] = c * dpk - s * dqk;
                            d[q][k] = s * dpk + c * dqk;
                        }
                        for (int k = 0; k < n; k++) {
                            double vkp = v[k][p];
                            double vkq = v[k][q];
                            v[k][p] = c * vkp - s * vkq;
                            v[k][q] = s * vkp + c * vkq;
                        }
                    }
                }
            }
            Integer[] order = new Integer[n];
            for (int i = 0; i < n; i++) {
                order[i] = i;
            }
            java.util.Arrays.sort(order, (x, y) -> Double.compare(d[x][x], d[y][y]));
            double[] eigenvalues = new double[n];
            double max = 0;
            for (int i = 0; i < n; i++) {
                eigenvalues[i] = d[order[i]][order[i]];
                max = Math.max(max, Math.abs(eigenvalues[i]));
            }
            for (double e : eigenvalues) {
                if (Math.abs(e) <= 1e-10 * max) {
                    aREV = new Matrix(new double[0][0]);
                    return;
                }
            }
            double[][] vec = new double[n][n];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    vec[i][j] = v[i][order[j]];
                }
            }
            aREV = new Matrix(vec);
        }
    }
}
