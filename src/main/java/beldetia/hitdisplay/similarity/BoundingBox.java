package beldetia.hitdisplay.similarity;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * The axis-parallel box around the atom coordinates of a molecule, taken when the box is made. A
 * molecule without atoms gives a box of zero size at the origin.
 */
class BoundingBox {
    private double xMin, xMax, yMin, yMax, zMin, zMax;

    BoundingBox(Molecule mol) {
        int n = mol.getAtomCount();
        if (n == 0) {
            return;
        }
        xMin = yMin = zMin = Double.POSITIVE_INFINITY;
        xMax = yMax = zMax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            xMin = Math.min(xMin, a.getX());
            xMax = Math.max(xMax, a.getX());
            yMin = Math.min(yMin, a.getY());
            yMax = Math.max(yMax, a.getY());
            zMin = Math.min(zMin, a.getZ());
            zMax = Math.max(zMax, a.getZ());
        }
    }

    /**
     * @return true if the box has zero area in the xy plane
     */
    boolean isDegenerateIn2D() {
        return (xMax - xMin) * (yMax - yMin) == 0;
    }

    /**
     * @return true if the box has zero volume
     */
    boolean isDegenerateIn3D() {
        return (xMax - xMin) * (yMax - yMin) * (zMax - zMin) == 0;
    }

    double getxMin() {
        return xMin;
    }

    double getxMax() {
        return xMax;
    }

    double getyMin() {
        return yMin;
    }

    double getyMax() {
        return yMax;
    }

    double getzMin() {
        return zMin;
    }

    double getzMax() {
        return zMax;
    }
}
