package beldetia.marvin.alignment;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

/**
 * Rigid shape overlay of one molecule onto another by the overlap of atomic Gaussian spheres
 * (Grant and Pickup: p = 2 sqrt 2, alpha = 2.418 / r^2 with the van der Waals radius r). The
 * moving molecule is rotated and translated, starting from its principal axes laid on those of
 * the reference (four proper rotations) and from its given orientation, and each start is
 * refined by a pattern search on the three rotation angles and the three translations.
 */
final class ShapeOverlay {

    private static final double P = 2 * Math.sqrt(2);
    private static final double KAPPA = 2.41798;
    /** Weight of the overlap of atoms of different extended atom types in the score. */
    private static final double OTHER_TYPE_WEIGHT = 0.5;

    final double[][] xyz;
    final double[] alpha;
    final int[] type;

    ShapeOverlay(Molecule m) {
        int n = m.getAtomCount();
        xyz = new double[n][];
        alpha = new double[n];
        type = new int[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            xyz[i] = new double[] {a.getX(), a.getY(), a.getZ()};
            double r = PeriodicSystem.getVanDerWaalsRadius(a.getAtno());
            if (!(r > 0)) {
                r = 1.7;
            }
            alpha[i] = KAPPA / (r * r);
            type[i] = a.getAtno() * 2 + (a.hasAromaticBond() ? 1 : 0);
        }
    }

    /** The Gaussian overlap volume of two atom sets; typed weights the pairs by atom type. */
    static double overlap(ShapeOverlay a, double[][] ax, ShapeOverlay b, double[][] bx, boolean typed) {
        double v = 0;
        for (int i = 0; i < ax.length; i++) {
            for (int j = 0; j < bx.length; j++) {
                double dx = ax[i][0] - bx[j][0];
                double dy = ax[i][1] - bx[j][1];
                double dz = ax[i][2] - bx[j][2];
                double d2 = dx * dx + dy * dy + dz * dz;
                double s = a.alpha[i] + b.alpha[j];
                double e = a.alpha[i] * b.alpha[j] * d2 / s;
                if (e > 30) {
                    continue;
                }
                double w = !typed || a.type[i] == b.type[j] ? 1 : OTHER_TYPE_WEIGHT;
                v += w * P * P * Math.pow(Math.PI / s, 1.5) * Math.exp(-e);
            }
        }
        return v;
    }

    /** The shape Tanimoto similarity of two placed atom sets. */
    static double tanimoto(ShapeOverlay a, double[][] ax, ShapeOverlay b, double[][] bx) {
        double ab = overlap(a, ax, b, bx, false);
        double aa = overlap(a, ax, a, ax, false);
        double bb = overlap(b, bx, b, bx, false);
        double den = aa + bb - ab;
        return den > 0 ? ab / den : 0;
    }

    static double[] centroid(double[][] x) {
        double[] c = new double[3];
        for (double[] p : x) {
            for (int d = 0; d < 3; d++) {
                c[d] += p[d] / x.length;
            }
        }
        return c;
    }

    /**
     * Finds the best placement of the moving set on the reference set.
     *
     * @param ref    the reference
     * @param mov    the moving atoms
     * @param steps  the number of pattern search steps from each start
     * @param starts whether to try the principal axis starts besides the given orientation
     * @return the moved coordinates of the moving atoms
     */
    static double[][] optimize(ShapeOverlay ref, ShapeOverlay mov, int steps, boolean starts) {
        double[] cr = centroid(ref.xyz);
        double[] cm = centroid(mov.xyz);
        double[][] local = new double[mov.xyz.length][3];
        for (int i = 0; i < local.length; i++) {
            for (int d = 0; d < 3; d++) {
                local[i][d] = mov.xyz[i][d] - cm[d];
            }
        }
        java.util.List<double[][]> rotations = new java.util.ArrayList<>();
        rotations.add(identity());
        if (starts) {
            double[][] er = axes(ref.xyz, cr);
            double[][] em = axes(mov.xyz, cm);
            int[][] signs = {{1, 1, 1}, {-1, -1, 1}, {-1, 1, -1}, {1, -1, -1}};
            for (int[] s : signs) {
                // R = Er * S * Em^T maps the moving principal axes onto the reference ones
                double[][] r = new double[3][3];
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        for (int k = 0; k < 3; k++) {
                            r[i][j] += er[i][k] * s[k] * em[j][k];
                        }
                    }
                }
                if (det(r) < 0) {
                    // the axis frames differ in handedness: flip the third principal axis
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            r[i][j] -= 2 * er[i][2] * s[2] * em[j][2];
                        }
                    }
                }
                rotations.add(r);
            }
        }
        double best = -1;
        double[][] bestX = null;
        for (double[][] r0 : rotations) {
            double[] q = new double[6]; // rotation vector, translation
            double[][] x = place(local, r0, q, cr);
            double score = overlap(ref, ref.xyz, mov, x, true);
            double rs = 0.3;
            double ts = 0.5;
            for (int step = 0; step < steps && rs > 1e-4; step++) {
                boolean improved = false;
                for (int k = 0; k < 6; k++) {
                    for (int sgn = -1; sgn <= 1; sgn += 2) {
                        double[] t = q.clone();
                        t[k] += sgn * (k < 3 ? rs : ts);
                        double[][] y = place(local, r0, t, cr);
                        double sc = overlap(ref, ref.xyz, mov, y, true);
                        if (sc > score) {
                            score = sc;
                            q = t;
                            x = y;
                            improved = true;
                        }
                    }
                }
                if (!improved) {
                    rs /= 2;
                    ts /= 2;
                }
            }
            if (score > best) {
                best = score;
                bestX = x;
            }
        }
        return bestX;
    }

    private static double[][] place(double[][] local, double[][] r0, double[] q, double[] c) {
        double[][] r = multiply(rotation(q[0], q[1], q[2]), r0);
        double[][] x = new double[local.length][3];
        for (int i = 0; i < local.length; i++) {
            for (int d = 0; d < 3; d++) {
                x[i][d] = r[d][0] * local[i][0] + r[d][1] * local[i][1] + r[d][2] * local[i][2] + c[d] + q[3 + d];
            }
        }
        return x;
    }

    /** The rotation by the rotation vector (a, b, c) (Rodrigues' formula). */
    private static double[][] rotation(double a, double b, double c) {
        double th = Math.sqrt(a * a + b * b + c * c);
        if (th < 1e-12) {
            return identity();
        }
        double x = a / th;
        double y = b / th;
        double z = c / th;
        double co = Math.cos(th);
        double si = Math.sin(th);
        double t = 1 - co;
        return new double[][] {
            {t * x * x + co, t * x * y - si * z, t * x * z + si * y},
            {t * x * y + si * z, t * y * y + co, t * y * z - si * x},
            {t * x * z - si * y, t * y * z + si * x, t * z * z + co}};
    }

    private static double[][] identity() {
        return new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    }

    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    r[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return r;
    }

    private static double det(double[][] r) {
        return r[0][0] * (r[1][1] * r[2][2] - r[1][2] * r[2][1])
                - r[0][1] * (r[1][0] * r[2][2] - r[1][2] * r[2][0])
                + r[0][2] * (r[1][0] * r[2][1] - r[1][1] * r[2][0]);
    }

    /** The principal axes of the points as matrix columns, largest spread first. */
    private static double[][] axes(double[][] x, double[] c) {
        double[][] cov = new double[3][3];
        for (double[] p : x) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cov[i][j] += (p[i] - c[i]) * (p[j] - c[j]);
                }
            }
        }
        org.apache.commons.math3.linear.EigenDecomposition ed =
                new org.apache.commons.math3.linear.EigenDecomposition(
                        new org.apache.commons.math3.linear.Array2DRowRealMatrix(cov));
        double[] ev = ed.getRealEigenvalues();
        Integer[] order = {0, 1, 2};
        java.util.Arrays.sort(order, (p, q) -> Double.compare(ev[q], ev[p]));
        double[][] e = new double[3][3];
        for (int k = 0; k < 3; k++) {
            double[] v = ed.getEigenvector(order[k]).toArray();
            for (int i = 0; i < 3; i++) {
                e[i][k] = v[i];
            }
        }
        return e;
    }

    static void setCoordinates(Molecule m, double[][] x) {
        for (int i = 0; i < x.length; i++) {
            m.getAtom(i).setXYZ(x[i][0], x[i][1], x[i][2]);
        }
    }
}
