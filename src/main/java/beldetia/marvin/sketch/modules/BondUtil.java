package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolBond;

/**
 * Editing steps on bonds.
 */
public final class BondUtil {

    private BondUtil() {
    }

    /**
     * @return the index of the bond in the molecule of the editor (all its parts), or -1 if the
     *         bond is not in it
     */
    public static int indexOf(MolBond bond, EditorContext context) {
        return context.getContainedMolecule().getGraphUnion().indexOf(bond);
    }

    /**
     * Sets the flags (type, stereo, topology) of the bond.
     */
    public static void setBondFlags(MolBond bond, int flags, EditorContext context) {
        bond.setFlags(flags);
    }
}
