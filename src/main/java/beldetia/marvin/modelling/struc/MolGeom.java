package beldetia.marvin.modelling.struc;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Vector geometry on coordinate arrays. Methods with a result argument write into it; the result
 * may be one of the inputs.
 */
public final class MolGeom {

    private MolGeom() {
    }

    public static void arrayCopy(double[] src, double[] dst) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    public static double[] arrayCopy(double[] src) {
        return src.clone();
    }

    /** res = a - b */
    public static void minusVec(double[] a, double[] b, double[] res) {
        for (int i = 0; i < res.length; i++) {
            res[i] = a[i] - b[i];
        }
    }

    /** res = a + b */
    public static void plusVec(double[] a, double[] b, double[] res) {
        for (int i = 0; i < res.length; i++) {
            res[i] = a[i] + b[i];
        }
    }

    /** v = s v */
    public static void mul(double[] v, double s) {
        for (int i = 0; i < v.length; i++) {
            v[i] *= s;
        }
    }

    public static double dot3D(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static double getLength(double[] v) {
        double s = 0;
        for (double x : v) {
            s += x * x;
        }
        return Math.sqrt(s);
    }

    /**
     * Scales the vector to unit length; a zero vector is left as it is.
     */
    public static void normalize(double[] v) {
        double l = getLength(v);
        if (l > 0) {
            mul(v, 1 / l);
        }
    }

    /**
     * Projects a point on the plane through the origin with the given normal.
     *
     * @param xyz the point
     * @param pxyz receives the projection
     * @param normal the normal of the plane, of any nonzero length
     */
    public static void parallelToPlaneUnnormalized(double[] xyz, double[] pxyz, double[] normal) {
        double f = dot3D(xyz, normal) / dot3D(normal, normal);
        for (int i = 0; i < 3; i++) {
            pxyz[i] = xyz[i] - f * normal[i];
        }
    }

    /**
     * Rotates points about an axis.
     *
     * @param crds the points
     * @param theta the angle in radians, counterclockwise looking against the axis direction
     * @param cx the x of a point of the axis, cy and cz likewise
     * @param nx the x of the axis direction, ny and nz likewise
     * @return the rotated points
     */
    public static double[][] rot(double[][] crds, double theta, double cx, double cy, double cz,
            double nx, double ny, double nz) {
        double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
        double ux = nx / l;
        double uy = ny / l;
        double uz = nz / l;
        double c = Math.cos(theta);
        double s = Math.sin(theta);
        double[][] res = new double[crds.length][3];
        for (int i = 0; i < crds.length; i++) {
            double x = crds[i][0] - cx;
            double y = crds[i][1] - cy;
            double z = crds[i][2] - cz;
            double d = ux * x + uy * y + uz * z;
            // Rodrigues' rotation formula
            res[i][0] = cx + x * c + (uy * z - uz * y) * s + ux * d * (1 - c);
            res[i][1] = cy + y * c + (uz * x - ux * z) * s + uy * d * (1 - c);
            res[i][2] = cz + z * c + (ux * y - uy * x) * s + uz * d * (1 - c);
        }
        return res;
    }

    /**
     * @return the mean of the points
     */
    public static double[] getCenter(double[][] crds) {
        double[] c = new double[3];
        for (double[] p : crds) {
            plusVec(c, p, c);
        }
        if (crds.length > 0) {
            mul(c, 1.0 / crds.length);
        }
        return c;
    }

    /**
     * @return the atom coordinates of the molecule
     */
    public static double[][] getCoordniates(Molecule mol) {
        double[][] crds = new double[mol.getAtomCount()][];
        for (int i = 0; i < crds.length; i++) {
            MolAtom a = mol.getAtom(i);
            crds[i] = new double[] {a.getX(), a.getY(), a.getZ()};
        }
        return crds;
    }

    /**
     * @return the disconnected fragments of a copy of the molecule
     */
    public static Molecule[] breakMol(Molecule mol) {
        return mol.cloneMolecule().convertToFrags();
    }
}
