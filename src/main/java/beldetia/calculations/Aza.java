package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Finds the aza neighbours: for each nitrogen, the index of a nitrogen bonded to it (a double
 * bonded one first), -1 for atoms without such a neighbour.
 */
public class Aza {

    private Aza() {
    }

    /**
     * Returns the aza partner of every atom of the molecule, indexed by atom, -1 where there is
     * none.
     */
    public static int[] calculate(Molecule mol) {
        int n = mol.getAtomCount();
        int[] aza = new int[n];
        for (int i = 0; i < n; i++) {
            aza[i] = -1;
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() != 7) {
                continue;
            }
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                MolAtom nb = b.getOtherAtom(a);
                if (nb.getAtno() == 7) {
                    if (aza[i] == -1 || b.getType() == MolBond.DOUBLE) {
                        aza[i] = mol.indexOf(nb);
                    }
                }
            }
        }
        return aza;
    }
}
