/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the S-group
 * bonds of a molecule, one of them highlighted.
 */
package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.marvin.paint.internal.util.DistanceCalculations;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of S-group bonds with at most one highlighted.
 */
public class SgroupBondContainer {

    /**
     * One S-group bond.
     */
    public static class SgroupBond {

        private final MolBond bond;

        SgroupBond(MolBond bond) {
            this.bond = bond;
        }

        /**
         * @return the distance of (x, y) from the transformed bond, in the xy plane
         */
        public double getDistanceTo(double x, double y, CTransform3D t) {
            return DistanceCalculations.distanceFromAtomPair(bond.getAtom1(), bond.getAtom2(), t, x, y);
        }
    }

    private final List<SgroupBond> bonds = new ArrayList<>();
    private int highlighted = -1;

    SgroupBondContainer(List<MolBond> list) {
        for (MolBond b : list) {
            bonds.add(new SgroupBond(b));
        }
    }

    public int size() {
        return bonds.size();
    }

    public SgroupBond get(int i) {
        return bonds.get(i);
    }

    public MolBond getMolBond(int i) {
        return bonds.get(i).bond;
    }

    /**
     * @param i index of the highlighted bond, -1 for none (kept with this container only)
     */
    public void setHighLighted(int i) {
        highlighted = i;
    }
}
