package beldetia.core.calculations;

import beldetia.core.ChemConst;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Counts the lone pairs of the atoms of a molecule from the valence electrons
 * of the element, the charge, the radical electrons and the bonds (implicit
 * hydrogens included). Aromatic bonds are counted in a dearomatized copy of the
 * molecule.
 */
public class LonePairCounter {

    /** Atomic number of the explicit lone pair pseudo atom. */
    private static final int LONE_PAIR_ATNO = 130;

    private MoleculeGraph molecule;
    private int[] lonePairs;
    private int[] electronCounts;

    public LonePairCounter() {
    }

    /**
     * Sets the molecule for {@link #calcLonePairCount()}.
     * @param mol the molecule
     */
    public void setMolecule(MoleculeGraph mol) {
        molecule = mol;
        lonePairs = null;
        electronCounts = null;
    }

    /**
     * Calculates the lone pair and valence shell electron counts of the molecule set by
     * {@link #setMolecule(MoleculeGraph)}.
     */
    public void calcLonePairCount() {
        int n = molecule.getAtomCount();
        lonePairs = new int[n];
        electronCounts = new int[n];
        MoleculeGraph m = molecule;
        for (int i = 0; i < n; i++) {
            if (hasAromaticBond(molecule.getAtom(i))) {
                m = molecule.clone();
                new DearomatizePlus(true).dearomatize(m);
                break;
            }
        }
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            int ve = valenceElectrons(a.getAtno());
            int bondOrders = a.getImplicitHcount();
            int aromatic = 0;
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                BondType t = b.getBondType();
                if (t == BondType.AROMATIC) {
                    aromatic++;
                } else if (t.isNonAromaticCovalentBond() && b.getOtherAtom(a).getAtno() != LONE_PAIR_ATNO) {
                    bondOrders += t.getBasicElectronCount();
                }
            }
            // bonds left aromatic count as one and a half
            bondOrders += aromatic + aromatic / 2;
            int radical = a.getRadicalCount();
            int free = ve - a.getCharge() - bondOrders - radical;
            lonePairs[i] = (ve == 0 || free < 0) ? 0 : free / 2;
            electronCounts[i] = 2 * bondOrders + 2 * lonePairs[i] + radical;
        }
    }

    /**
     * @return the valence shell electron count of each atom (bonding electrons, lone pair
     *         electrons and radical electrons) after {@link #calcLonePairCount()}
     */
    public int[] getAllEC() {
        return electronCounts;
    }

    /**
     * Calculates the lone pair counts of the atoms.
     * @param mol the molecule
     * @return lone pair count for each atom
     */
    public int[] getLonePairCount(MoleculeGraph mol) {
        setMolecule(mol);
        calcLonePairCount();
        return lonePairs;
    }

    /**
     * Counts the explicit lone pair atoms attached to each atom.
     * @param mol the molecule
     * @return explicit lone pair count for each atom
     */
    public int[] getExplicitLonePairCount(MoleculeGraph mol) {
        int[] counts = new int[mol.getAtomCount()];
        for (int i = 0; i < counts.length; i++) {
            MolAtom a = mol.getAtom(i);
            for (int j = 0; j < a.getBondCount(); j++) {
                if (a.getLigand(j).getAtno() == LONE_PAIR_ATNO) {
                    counts[i]++;
                }
            }
        }
        return counts;
    }

    /**
     * Number of valence electrons of a main group element, 0 for other elements.
     * @param atno atomic number
     * @return valence electron count
     */
    static int valenceElectrons(int atno) {
        if (atno == 2) {
            return 2;
        }
        int col = ChemConst.getColumn(atno);
        if (col == 1 || col == 2) {
            return col;
        }
        return col >= 13 ? col - 10 : 0;
    }

    private static boolean hasAromaticBond(MolAtom a) {
        for (int j = 0; j < a.getBondCount(); j++) {
            if (a.getBond(j).getBondType() == BondType.AROMATIC) {
                return true;
            }
        }
        return false;
    }
}
