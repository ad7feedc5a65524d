package beldetia.core.util.differ;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Compares two bonds: the indices of their atoms, their type and their stereo flags.
 */
public class BondDiffer {

    /**
     * @param m1 the structure of the first bond
     * @param b1 the first bond
     * @param m2 the structure of the second bond
     * @param b2 the second bond
     * @return the description of the first difference, or null if the bonds are the same
     */
    public String diff(MoleculeGraph m1, MolBond b1, MoleculeGraph m2, MolBond b2) {
        String d = DifferUtils.compare("bond atom 1", m1.indexOf(b1.getAtom1()), m2.indexOf(b2.getAtom1()));
        if (d == null) {
            d = DifferUtils.compare("bond atom 2", m1.indexOf(b1.getAtom2()), m2.indexOf(b2.getAtom2()));
        }
        if (d == null) {
            d = DifferUtils.compare("bond type", b1.getType(), b2.getType());
        }
        if (d == null) {
            d = DifferUtils.compare("bond stereo", b1.getFlags() & MolBond.STEREO_MASK, b2.getFlags() & MolBond.STEREO_MASK);
        }
        return d;
    }
}
