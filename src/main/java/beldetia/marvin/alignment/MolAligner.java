package beldetia.marvin.alignment;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Moves a target molecule onto a pattern molecule by a rigid motion (rotation and translation,
 * no mirroring) that brings the matched target atoms as close as possible to their pattern atoms
 * in the least squares sense. Two molecules that are both not 3D are turned in the plane only;
 * otherwise the rotation is taken in space.
 */
public class MolAligner {
    private Molecule pattern;
    private Molecule target;
    private CTransform3D transform;
    private double error;

    public MolAligner() {
    }

    /**
     * @param pattern the molecule whose coordinates are kept
     * @param target the molecule that is moved
     */
    public MolAligner(Molecule pattern, Molecule target) {
        this.pattern = pattern;
        this.target = target;
    }

    public void setPatternMolecule(Molecule pattern) {
        this.pattern = pattern;
        this.transform = null;
    }

    public void setTargetMolecule(Molecule target) {
        this.target = target;
        this.transform = null;
    }

    /**
     * Aligns the target to the pattern in place.
     *
     * @param pattern the molecule whose coordinates are kept
     * @param target the molecule that is moved
     * @param hit for each pattern atom the index of the matched target atom, negative if none
     */
    public static void align(Molecule pattern, Molecule target, int[] hit) {
        MolAligner aligner = new MolAligner(pattern, target);
        aligner.align(hit);
    }

    /**
     * Calculates the alignment for the given mapping and applies it to the target.
     *
     * @param hit for each pattern atom the index of the matched target atom, negative if none
     */
    public void align(int[] hit) {
        calculate(hit);
        align();
    }

    /**
     * Moves the target by the transformation found by the last {@link #calculate(int[])}; does
     * nothing before it.
     */
    public void align() {
        if (transform != null) {
            target.transform(transform);
        }
    }

    /**
     * @return the root mean square distance of the matched atom pairs after the alignment found
     * by the last {@link #calculate(int[])}
     */
    public double getError() {
        return error;
    }

    /**
     * Finds the rigid motion of the target that fits the matched target atoms onto their pattern
     * atoms. The target is not moved.
     *
     * @param hit for each pattern atom the index of the matched target atom; negative entries and
     * indexes outside either molecule are skipped
     */
    public void calculate(int[] hit) {
        int pn = pattern.getAtomCount();
        int tn = target.getAtomCount();
        int n = 0;
        double[][] p = new double[Math.min(hit.length, pn)][];
        double[][] t = new double[p.length][];
        for (int i = 0; i < p.length; i++) {
            if (hit[i] >= 0 && hit[i] < tn) {
                MolAtom pa = pattern.getAtom(i);
                MolAtom ta = target.getAtom(hit[i]);
                p[n] = new double[] {pa.getX(), pa.getY(), pa.getZ()};
                t[n] = new double[] {ta.getX(), ta.getY(), ta.getZ()};
                n++;
            }
        }
        transform = new CTransform3D();
        error = 0;
        if (n == 0) {
            return;
        }
        boolean planar = pattern.getDim() != 3 && target.getDim() != 3;
        double[] cp = new double[3];
        double[] ct = new double[3];
        for (int k = 0; k < n; k++) {
            for (int d = 0; d < 3; d++) {
                cp[d] += p[k][d] / n;
                ct[d] += t[k][d] / n;
            }
        }
        double[][] r = planar ? planarRotation(p, t, cp, ct, n) : spatialRotation(p, t, cp, ct, n);
        transform.m00 = r[0][0];
        transform.m01 = r[0][1];
        transform.m02 = r[0][2];
        transform.m10 = r[1][0];
        transform.m11 = r[1][1];
        transform.m12 = r[1][2];
        transform.m20 = r[2][0];
        transform.m21 = r[2][1];
        transform.m22 = r[2][2];
        transform.m03 = cp[0] - (r[0][0] * ct[0] + r[0][1] * ct[1] + r[0][2] * ct[2]);
        transform.m13 = cp[1] - (r[1][0] * ct[0] + r[1][1] * ct[1] + r[1][2] * ct[2]);
        transform.m23 = planar ? 0 : cp[2] - (r[2][0] * ct[0] + r[2][1] * ct[1] + r[2][2] * ct[2]);

        double sum = 0;
        for (int k = 0; k < n; k++) {
            double x = transform.m00 * t[k][0] + transform.m01 * t[k][1] + transform.m02 * t[k][2] + transform.m03;
            double y = transform.m10 * t[k][0] + transform.m11 * t[k][1] + transform.m12 * t[k][2] + transform.m13;
            double z = transform.m20 * t[k][0] + transform.m21 * t[k][1] + transform.m22 * t[k][2] + transform.m23;
            sum += (x - p[k][0]) * (x - p[k][0]) + (y - p[k][1]) * (y - p[k][1]) + (z - p[k][2]) * (z - p[k][2]);
        }
        error = Math.sqrt(sum / n);
    }

    /** The rotation about the z axis that best turns the centered target points onto the pattern. */
    private static double[][] planarRotation(double[][] p, double[][] t, double[] cp, double[] ct, int n) {
        double dot = 0;
        double cross = 0;
        for (int k = 0; k < n; k++) {
            double px = p[k][0] - cp[0], py = p[k][1] - cp[1];
            double tx = t[k][0] - ct[0], ty = t[k][1] - ct[1];
            dot += tx * px + ty * py;
            cross += tx * py - ty * px;
        }
        double phi = Math.atan2(cross, dot);
        double c = Math.cos(phi), s = Math.sin(phi);
        return new double[][] {{c, -s, 0}, {s, c, 0}, {0, 0, 1}};
    }

    /**
     * The best rotation in space, taken from the unit quaternion that is the eigenvector of the
     * largest eigenvalue of the symmetric 4x4 matrix built from the correlation of the point sets.
     */
    private static double[][] spatialRotation(double[][] p, double[][] t, double[] cp, double[] ct, int n) {
        double[][] s = new double[3][3];
        for (int k = 0; k < n; k++) {
            for (int a = 0; a < 3; a++) {
                for (int b = 0; b < 3; b++) {
                    s[a][b] += (t[k][a] - ct[a]) * (p[k][b] - cp[b]);
                }
            }
        }
        double[][] m = {
            {s[0][0] + s[1][1] + s[2][2], s[1][2] - s[2][1], s[2][0] - s[0][2], s[0][1] - s[1][0]},
            {s[1][2] - s[2][1], s[0][0] - s[1][1] - s[2][2], s[0][1] + s[1][0], s[2][0] + s[0][2]},
            {s[2][0] - s[0][2], s[0][1] + s[1][0], -s[0][0] + s[1][1] - s[2][2], s[1][2] + s[2][1]},
            {s[0][1] - s[1][0], s[2][0] + s[0][2], s[1][2] + s[2][1], -s[0][0] - s[1][1] + s[2][2]}};
        double[] q = largestEigenvector(m);
        double q0 = q[0], qx = q[1], qy = q[2], qz = q[3];
        return new double[][] {
            {q0 * q0 + qx * qx - qy * qy - qz * qz, 2 * (qx * qy - q0 * qz), 2 * (qx * qz + q0 * qy)},
            {2 * (qy * qx + q0 * qz), q0 * q0 - qx * qx + qy * qy - qz * qz, 2 * (qy * qz - q0 * qx)},
            {2 * (qz * qx - q0 * qy), 2 * (qz * qy + q0 * qx), q0 * q0 - qx * qx - qy * qy + qz * qz}};
    }

    /** Cyclic Jacobi rotations on a symmetric 4x4 matrix; returns the normed eigenvector of the largest eigenvalue. */
    private static double[] largestEigenvector(double[][] a) {
        int size = a.length;
        double[][] v = new double[size][size];
        for (int i = 0; i < size; i++) {
            v[i][i] = 1;
        }
        for (int sweep = 0; sweep < 50; sweep++) {
            double off = 0;
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    off += a[i][j] * a[i][j];
                }
            }
            if (off < 1e-22) {
                break;
            }
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    if (a[i][j] == 0) {
                        continue;
                    }
                    double theta = (a[j][j] - a[i][i]) / (2 * a[i][j]);
                    double tan = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
                    if (theta == 0) {
                        tan = 1;
                    }
                    double c = 1 / Math.sqrt(tan * tan + 1);
                    double sn = tan * c;
                    for (int k = 0; k < size; k++) {
                        double aki = a[k][i], akj = a[k][j];
                        a[k][i] = c * aki - sn * akj;
                        a[k][j] = sn * aki + c * akj;
                    }
                    for (int k = 0; k < size; k++) {
                        double aik = a[i][k], ajk = a[j][k];
                        a[i][k] = c * aik - sn * ajk;
                        a[j][k] = sn * aik + c * ajk;
                    }
                    for (int k = 0; k < size; k++) {
                        double vki = v[k][i], vkj = v[k][j];
                        v[k][i] = c * vki - sn * vkj;
                        v[k][j] = sn * vki + c * vkj;
                    }
                }
            }
        }
        int best = 0;
        for (int i = 1; i < size; i++) {
            if (a[i][i] > a[best][best]) {
                best = i;
            }
        }
        double[] q = new double[size];
        double norm = 0;
        for (int k = 0; k < size; k++) {
            q[k] = v[k][best];
            norm += q[k] * q[k];
        }
        norm = Math.sqrt(norm);
        for (int k = 0; k < size; k++) {
            q[k] /= norm;
        }
        return q;
    }
}
