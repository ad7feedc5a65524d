package beldetia.core.calculations;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.util.Arrays;

/**
 * Directions for new branches (e.g. hydrogens) of an atom: in 2D they share the largest
 * free angle between the existing bonds, in 3D they complete a linear, trigonal planar or
 * tetrahedral arrangement with the existing bonds.
 */
public final class AtomBranchCoords {

    private static final double TETRAHEDRAL = Math.acos(-1.0 / 3);

    private AtomBranchCoords() {
    }

    /**
     * Calculates the 2D directions of n new branches: the k-th (k = 1..n) branch points at
     * angle phi0 + k * dphi.
     * @param a the atom
     * @param n the number of new branches
     * @return {phi0, dphi} in radians
     */
    public static double[] branchAngles2d(MolAtom a, int n) {
        int nb = a.getBondCount();
        if (nb == 0) {
            return new double[] {0, 2 * Math.PI / Math.max(n, 1)};
        }
        double[] ang = new double[nb];
        for (int i = 0; i < nb; i++) {
            MolAtom l = a.getLigand(i);
            ang[i] = norm(Math.atan2(l.getY() - a.getY(), l.getX() - a.getX()));
        }
        Arrays.sort(ang);
        double start = ang[nb - 1];
        double gap = ang[0] + 2 * Math.PI - ang[nb - 1];
        for (int i = 1; i < nb; i++) {
            if (ang[i] - ang[i - 1] > gap) {
                gap = ang[i] - ang[i - 1];
                start = ang[i - 1];
            }
        }
        return new double[] {start, gap / (n + 1)};
    }

    private static double norm(double angle) {
        double x = angle % (2 * Math.PI);
        return x < 0 ? x + 2 * Math.PI : x;
    }

    /**
     * Calculates 3D positions of n new branches of the atom.
     * @param a the atom
     * @param n the number of new branches
     * @param len the bond length of the new branches
     * @return the positions
     */
    public static DPoint3[] branchCoords3d(MolAtom a, int n, double len) {
        int m = a.getBondCount();
        double[][] u = new double[m][];
        for (int i = 0; i < m; i++) {
            MolAtom l = a.getLigand(i);
            u[i] = unit(new double[] {l.getX() - a.getX(), l.getY() - a.getY(), l.getZ() - a.getZ()});
        }
        double[][] dirs = directions(u, n);
        DPoint3[] result = new DPoint3[n];
        for (int i = 0; i < n; i++) {
            result[i] = new DPoint3(a.getX() + len * dirs[i][0], a.getY() + len * dirs[i][1], a.getZ() + len * dirs[i][2]);
        }
        return result;
    }

    private static double[][] directions(double[][] u, int n) {
        int m = u.length;
        int total = m + n;
        double[][] d = new double[n][];
        if (n == 0) {
            return d;
        }
        if (m == 0) {
            double[][] tetra = {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}, {1, 0, 0}, {-1, 0, 0}};
            double[][] other = n == 2 ? new double[][] {{1, 0, 0}, {-1, 0, 0}}
                    : n == 3 ? new double[][] {{1, 0, 0}, {-0.5, Math.sqrt(3) / 2, 0}, {-0.5, -Math.sqrt(3) / 2, 0}} : tetra;
            for (int i = 0; i < n; i++) {
                d[i] = unit(other[i % other.length]);
            }
            return d;
        }
        double[] sum = new double[3];
        for (double[] v : u) {
            for (int c = 0; c < 3; c++) {
                sum[c] -= v[c];
            }
        }
        double[] s = length(sum) < 1e-6 ? perpendicular(u[0]) : unit(sum);
        if (n == 1 && (m >= 2 || total <= 2)) {
            d[0] = s;
            return d;
        }
        // the new branches lie on a cone about s (the axis opposite to the existing bonds)
        double[] p;
        double halfAngle;
        if (m == 1) {
            p = perpendicular(u[0]);
            halfAngle = total >= 4 ? Math.PI - TETRAHEDRAL : total == 3 ? Math.PI / 3 : 0;
        } else {
            p = unit(cross(u[0], u[1]));
            if (length(p) < 1e-6) {
                p = perpendicular(s);
            }
            halfAngle = TETRAHEDRAL / 2;
        }
        double[] q = unit(cross(s, p));
        for (int i = 0; i < n; i++) {
            double phi = m == 1 ? 2 * Math.PI * i / n : Math.PI * i;
            double c = Math.cos(halfAngle);
            double sn = Math.sin(halfAngle);
            d[i] = unit(new double[] {
                s[0] * c + sn * (p[0] * Math.cos(phi) + q[0] * Math.sin(phi)),
                s[1] * c + sn * (p[1] * Math.cos(phi) + q[1] * Math.sin(phi)),
                s[2] * c + sn * (p[2] * Math.cos(phi) + q[2] * Math.sin(phi))});
        }
        return d;
    }

    private static double[] perpendicular(double[] v) {
        double[] t = Math.abs(v[0]) < 0.9 ? new double[] {1, 0, 0} : new double[] {0, 1, 0};
        return unit(cross(v, t));
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double[] unit(double[] v) {
        double l = length(v);
        return l < 1e-12 ? new double[] {1, 0, 0} : new double[] {v[0] / l, v[1] / l, v[2] / l};
    }
}
