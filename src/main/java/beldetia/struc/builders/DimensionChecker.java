package beldetia.struc.builders;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Tells whether 2D structures may be turned into 3D ones by the builders.
 */
final class DimensionChecker {

    private DimensionChecker() {
    }

    /**
     * A 2D structure can become 3D unless it has wedge bonds, which only have a meaning in 2D.
     */
    static boolean canBeConvertedTo3D(MoleculeGraph mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            if ((mol.getBond(i).getFlags() & MolBond.STEREO1_MASK) != 0) {
                return false;
            }
        }
        return true;
    }
}
