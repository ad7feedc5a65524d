package beldetia.marvin.sketch.util.geometry;

import beldetia.marvin.paint.internal.util.DistanceCalculations;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondContainer;
import beldetia.marvin.paint.internal.util.sgroup.SgroupBondUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Collection of operations for measuring distance in 2D space.
 */
public class Distance2D {

    /**
     * Checks if the given molecule bond (defined by the atom pair) is nearer
     * to the specified {@code x,y} coordinates in screen space, compared to
     * the <b>rmax</b> distance currently known.
     *
     * @param a1 first atom in the bond
     * @param a2 second atom in the bond
     * @param x  x coordinate in screen space
     * @param y  y coordinate in screen space
     * @param rmax the current "nearest" distance known
     * @param transform the screen transform used for measurement
     * @return true if the bond is "nearer", false otherwise
     */
    public static boolean isNearIn2D(MolAtom a1, MolAtom a2, double x, double y, double[] rmax, CTransform3D transform) {
        // rmax is a one-element array used as an in-out value: it is lowered whenever a nearer
        // bond is found, so later checks must beat that distance.
        double distance = DistanceCalculations.distanceFromAtomPair(a1, a2, transform, x, y);
        if (distance < rmax[0]) {
            rmax[0] = distance;
            return true;
        }
        return false;
    }

    /**
     * Finds the molecule atom nearest to the specified {@code x,y} coordinates
     * in screen space, within <b>rmax</b>. An atom whose label contains the
     * point is also accepted.
     *
     * @param atoms atoms to search from
     * @param x x coordinate in screen space
     * @param y y coordinate in screen space
     * @param rmax the current "nearest" distance known
     * @param checkLabel true if inside label check is needed (might be expensive in case
     *      of multiple atoms to check)
     * @param trot molecule 2D screen transform to use
     * @param skipHydrogens true to ignore hydrogen atoms
     * @return the nearest atom if inside <b>rmax</b> distance or inside label
     */
    public static MolAtom findNearestAtom(MolAtom[] atoms, double x, double y, double[] rmax,
                                          boolean checkLabel, CTransform3D trot, boolean skipHydrogens) {
        // Scans every atom, not only those within rmax, so a label hit can be tested on the
        // overall nearest atom.
        double min = Double.MAX_VALUE;
        MolAtom closest = null;
        // Iterates backwards; ties keep the later array element, because equal distances do not
        // replace the current choice.
        for (int i = atoms.length - 1; i >= 0; --i) {
            MolAtom a = atoms[i];
            if (skipHydrogens && a.getAtno() == 1) {
                continue;
            }
            double r = DistanceCalculations.calculate2DDistance(a, x, y, trot);
            if (r < min) {
                closest = a;
                min = r;
            }
        }
        // A label hit also writes min into rmax even when min is larger than it, which raises the
        // limit for later searches.
        if ((min <= rmax[0]) || (checkLabel && closest != null && closest.insideLabel(x, y))) {
            rmax[0] = min;
            return closest;
        }
        // Returned when there are no atoms, when every atom was skipped as hydrogen, or when
        // nothing was in range.
        return null;
    }

    /**
     * Finds the molecule atom nearest to the specified {@code x,y} coordinates
     * in screen space within the given <b>maxDistance</b>. An atom whose label
     * contains the point is also accepted.
     *
     * @param atoms atoms to search from
     * @param x x coordinate in screen space
     * @param y y coordinate in screen space
     * @param maxDistance the max distance to search within
     * @param checkLabel true if inside label check is needed (might be expensive in case
     *      of multiple atoms to check)
     * @param trot molecule 2D screen transform to use
     * @return the nearest atom if inside <b>maxDistance</b> or inside label
     */
    public static MolAtom findNearAtom(MolAtom[] atoms, double x, double y, double maxDistance,
                                       boolean checkLabel, CTransform3D trot) {
        double[] rmax = new double[1];
        rmax[0] = maxDistance;
        return findNearestAtom(atoms, x, y, rmax, checkLabel, trot, false);
    }

    /**
     * Finds the molecule bond nearest to the specified {@code x,y} coordinates
     * in screen space, within <b>rmax</b>.
     *
     * @param bonds bonds to search within
     * @param x x coordinate in screen space
     * @param y y coordinate in screen space
     * @param rmax the current "nearest" distance known
     * @param trot molecule 2D screen transform to use
     * @param skipHydrogens true to ignore hydrogen atoms
     * @return the nearest bond if inside <b>rmax</b> distance
     */
    private static MolBond findNearBond(MolBond[] bonds, double x, double y, double[] rmax,
                                        CTransform3D trot, boolean skipHydrogens) {
        // Amino acid sgroup bonds take precedence; the plain bond loop runs only when none of them
        // is in range.
        MolBond bn = findNearAminoAcidBond(bonds, x, y, rmax, trot);
        if (bn != null) {
            return bn;
        }
        // The loop checks every bond; each accepted bond has to beat the previous limit,
        // so the overall nearest one is kept.
        for (int i = 0; i < bonds.length; i++) {
            MolBond b = bonds[i];
            MolAtom a1 = b.getAtom1();
            MolAtom a2 = b.getAtom2();
            if (skipHydrogens && (a1.getAtno() == 1 || a2.getAtno() == 1)) {
                continue;
            }
            if (isNearIn2D(a1, a2, x, y, rmax, trot)) {
                bn = b;
            }
        }
        return bn;
    }
    
    
    /**
     * Looks for an amino acid sgroup bond within <b>rmax</b> and highlights it;
     * clears the highlight if none is found.
     */
    private static MolBond findNearAminoAcidBond(MolBond[] bonds, 
                                                 double x, double y, double[] rmax, CTransform3D trot) {
        // An empty array returns null early because the parent graph is taken from the first bond.
        if (bonds.length == 0) {
            return null;
        }

        SgroupBondContainer aminoAcidBonds = SgroupBondUtil.initBondContainerFromMoleculeGraph(bonds[0].getParent());
        if (aminoAcidBonds != null) {
            int nearest = -1;
            for (int i = 0; i < aminoAcidBonds.size(); i++) {
                double currentDistance = aminoAcidBonds.get(i).getDistanceTo(x, y, trot);
                if (currentDistance < rmax[0]) {
                    rmax[0] = currentDistance;
                    nearest = i;
                }
            }
            // Side effect: the nearest bond within range is highlighted and returned; -1 clears
            // any highlight when nothing was found in range.
            aminoAcidBonds.setHighLighted(nearest);
            if (nearest >= 0) {
                return aminoAcidBonds.getMolBond(nearest);
            }
        }
        return null;
    }


    /**
     * Finds the molecule bond nearest to the specified {@code x,y} coordinates
     * in screen space within the given <b>maxDistance</b>.
     *
     * @param bonds bonds to search from
     * @param x x coordinate in screen space
     * @param y y coordinate in screen space
     * @param maxDistance the max distance to search within
     * @param trot molecule 2D screen transform to use
     * @return the nearest bond if inside <b>maxDistance</b>
     */
    public static MolBond findNearBond(MolBond[] bonds, double x, double y, double maxDistance,
                                       CTransform3D trot) {
        double[] rmax = new double[1];
        rmax[0] = maxDistance;
        return findNearBond(bonds, x, y, rmax, trot, false);
    }
}
