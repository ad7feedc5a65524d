package beldetia.marvin.modelling.edit;

import beldetia.marvin.util.VectorialCalculations;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;

/**
 * A static utility class providing methods to mirror MoleculeGraphs in the
 * 3D space based on plane, point or geometric center of the MoleculeGraph.
 *
 * @see beldetia.struc.MoleculeGraph
 */
public class Mirror {
    private static final boolean wantArrows = false;

    public static final double ZERO_LIMIT = 0.0001;

    private static double[] molAtom2crd(MolAtom ma) {
        double[] x = new double[3];
        x[0] = ma.getX();
        x[1] = ma.getY();
        x[2] = ma.getZ();
        return x;
    }

    private static void crd2molAtom(double crd[], MolAtom a) {
        a.setXYZ(crd[0], crd[1], crd[2]);
    }

    /**
     * Reflects every atom through point c: the new coordinates are 2c - x.
     * Note that c is modified.
     */
    private static void mirror(MoleculeGraph fragment, double[] c) {
        // Doubling c in place means the loop below computes 2c - x for each atom with a single
        // subtraction; callers must pass an array they do not reuse afterwards.
        VectorialCalculations.mul(c, 2.0);
        for (int i = 0; i < fragment.getAtomCount(); i++) {
            MolAtom ai = fragment.getAtom(i);
            double[] ci = molAtom2crd(ai);
            // Writes the result back into ci, the atom's own fresh array, so no extra allocation
            // is needed per atom.
            VectorialCalculations.minusVec(c, ci, ci);
            crd2molAtom(ci, ai);
        }
    }

    /**
     * Mirror MoleculeGraph fragment through the position of the given atom.
     */
    public static void mirror(MoleculeGraph fragment, MolAtom center) {
        double[] c = molAtom2crd(center);
        mirror(fragment, c);
    }

    /**
     * Mirror MoleculeGraph fragment through the geometric center of its atoms.
     */
    public static void mirror(MoleculeGraph fragment) {
        // An empty fragment would make the division below 1.0 / 0, giving infinite or NaN
        // coordinates, so it returns early instead.
        if (fragment.getAtomCount() == 0) {
            return;
        }
        double[] c = new double[3];
        for (int i = 0; i < fragment.getAtomCount(); i++) {
            MolAtom ai = fragment.getAtom(i);
            double[] ci = molAtom2crd(ai);
            VectorialCalculations.plusVec(c, ci, c);
        }
        // Turns the coordinate sum into the mean; for atoms at x = 0 and x = 4 the center is x =
        // 2, and mirroring moves them to 4 and 0.
        VectorialCalculations.mul(c, 1.0 / (double)fragment.getAtomCount());
        mirror(fragment, c);
    }

    /**
     * Mirror MoleculeGraph fragment based on plane given with
     * 3 points represented by first 3 MolAtoms of the given array.
     * Atoms lying in the plane are not moved.
     */
    public static void mirror(MoleculeGraph fragment, MolAtom[] plane) {
       MDocument md = null;
       double[][] v = new double[3][];
       v[0] = molAtom2crd(plane[0]);
       v[1] = molAtom2crd(plane[1]);
       v[2] = molAtom2crd(plane[2]);

       double[] a1 = new double[3];
       double[] a2 = new double[3];

       double[] norm1 = new double[3];
       double[] norm2 = new double[3];

       VectorialCalculations.minusVec(v[1], v[0], a1);
       VectorialCalculations.minusVec(v[2], v[0], a2);

       // If the three plane atoms are collinear, the cross product is zero and normalization
       // cannot give a unit normal, so the plane must be well defined.
       VectorialCalculations.getVector3D(a1, a2, norm1);
       VectorialCalculations.normalize(norm1);

       VectorialCalculations.getVector3D(a2, a1, norm2);
       VectorialCalculations.normalize(norm2);

       // norm1, norm2 are the two opposite unit normal vectors of the
       // plane defined by v[0], v[1], v[2] ...
       //

       int stop = fragment.getAtomCount();
       for (int i = 0; i < stop; i++) {
           // atomic contains the coordinates of the current atom ...
           double[] atomic = molAtom2crd(fragment.getAtom(i));

           // ... shifted so that v[0] is the origin
           VectorialCalculations.minusVec(atomic, v[0], atomic);

           // Picks the normal on the same side of the plane as the atom: the one at the smaller
           // squared distance from the shifted position.
           double d1 = VectorialCalculations.getDistSq(norm1, atomic);
           double d2 = VectorialCalculations.getDistSq(norm2, atomic);

           double[] closer = norm1;
           double[] other = norm2;

           if (d1 > d2) {
               closer = norm2;
               other = norm1;
           }

           // now having closer, other set as well as atomic
           double perpDot = VectorialCalculations.dot3D(closer, atomic);

           // perp is the mirrored component perpendicular to the plane
           double[] perp = new double[other.length];
           // Copies the opposite normal so that scaling perp leaves norm1 and norm2 unchanged for
           // the next atom.
           System.arraycopy(other, 0, perp, 0, other.length);
           VectorialCalculations.mul(perp, perpDot);

           // Atoms within ZERO_LIMIT of the plane keep their coordinates; this also avoids
           // normalizing a near-zero in-plane vector for a point that lies on the normal through
           // v[0].
           if (Math.abs(perpDot) < ZERO_LIMIT) {
               continue;
           }

           // now, we need the component of atomic lying in the plane ...
           double[] inplaneTmp = new double[3];
           // The double cross product (n x a) x n gives the part of the atom's offset lying in the
           // plane, because n is a unit vector.
           VectorialCalculations.getVector3D(closer, atomic, inplaneTmp);
           double[] inplane = new double[3];
           VectorialCalculations.getVector3D(inplaneTmp, closer, inplane);
           VectorialCalculations.normalize(inplane);
           double parallDot = VectorialCalculations.dot3D(inplane, atomic);

           VectorialCalculations.mul(inplane, parallDot);

           double[] res = new double[3];
           VectorialCalculations.plusVec(inplane, perp, res);
           // Adds v[0] back to undo the shift that made it the origin.
           VectorialCalculations.plusVec(v[0], res, res);

           fragment.getAtom(i).setXYZ(res[0], res[1], res[2]);
       }
    }

    /**
     * Unused while wantArrows is false; it draws a line from crd1 to crd2 with an arrowhead of
     * length 0.3 and width 0.2.
     */
    private static MPolyline arrow(double[] crd1, double[] crd2, Color color) {
        MPoint mp1 = new MPoint(crd1[0], crd1[1], crd1[2]);
        MPoint mp2 = new MPoint(crd2[0], crd2[1], crd2[2]);
        MPolyline arrow = new MPolyline(mp1, mp2, color, color);
        arrow.setArrow(true);
        arrow.setArrowLength(1, 0.3);
        arrow.setArrowWidth(1, 0.2);
        return arrow;
    }
}
