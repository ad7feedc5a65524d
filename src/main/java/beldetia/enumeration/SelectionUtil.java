package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Atom selection used to restrict enumeration to a part of the molecule.
 */
class SelectionUtil {

    /** Selects every atom of the molecule, R-group members included. */
    static void select(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            union.getAtom(i).setSelected(true);
        }
    }

    /**
     * Selects exactly the atoms with the given graph union indexes.
     */
    static void select(Molecule mol, int[] indexes) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            union.getAtom(i).setSelected(false);
        }
        for (int index : indexes) {
            if (index >= 0 && index < union.getAtomCount()) {
                union.getAtom(index).setSelected(true);
            }
        }
    }

    static boolean isSelected(MolAtom atom) {
        return atom.isSelected();
    }
}
