package beldetia.standardizer.actions.changes;

import beldetia.standardizer.Changes;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Marks the end atoms of the bonds whose stereo flags changed as modified. The bonds of the
 * molecule are compared with the bonds of the original molecule of the {@link Changes} object, so
 * it works for actions that change only bond stereo and keep the atom and bond order.
 */
public class BondStereoChangeCollector {

    /**
     * Compares the bond stereo flags of the molecule with those of the original molecule of the
     * changes, and marks the end atoms of each changed bond as modified.
     *
     * @param molecule the molecule after the action
     * @param changes the changes of the action, holding the molecule before the action
     */
    public void collect(Molecule molecule, Changes changes) {
        Molecule original = changes.getOriginal();
        if (original.getBondCount() != molecule.getBondCount()) {
            return;
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            if ((bond.getFlags() & MolBond.STEREO_MASK) != (original.getBond(i).getFlags() & MolBond.STEREO_MASK)) {
                changes.modifyAtom(bond.getAtom1(), false);
                changes.modifyAtom(bond.getAtom2(), false);
            }
        }
    }
}
