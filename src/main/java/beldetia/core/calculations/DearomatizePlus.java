package beldetia.core.calculations;

import beldetia.core.ChemConst;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dearomatization (kekulization): replaces the aromatic bonds of a molecule with
 * alternating single and double bonds. Every aromatic atom that can take one more
 * bond order (by its default valence, charge, radical, implicit hydrogens and
 * other bonds) gets exactly one double bond; the others (pyrrole type nitrogen,
 * furan oxygen, atoms with an exocyclic double bond, charged carbons) keep only
 * single bonds. Each connected aromatic system is solved by a perfect matching.
 */
public class DearomatizePlus {

    /** Search step limit for one aromatic system. */
    private static final int STEP_LIMIT = 1000000;

    private final boolean partial;
    private int steps;

    /**
     * Creates a dearomatizer that changes nothing if any aromatic system fails.
     */
    public DearomatizePlus() {
        this(false);
    }

    /**
     * @param partial if true, the aromatic systems that can be dearomatized are
     *        dearomatized even if others cannot; the failing ones stay aromatic
     */
    public DearomatizePlus(boolean partial) {
        this.partial = partial;
    }

    /**
     * Dearomatizes the molecule.
     * @param mol the molecule
     * @return true if every aromatic bond was replaced
     */
    public boolean dearomatize(MoleculeGraph mol) {
        int[] types = kekulize(mol);
        if (types == null) {
            return true;
        }
        boolean success = true;
        for (int t : types) {
            if (t == BondType.AROMATIC.ordinal()) {
                success = false;
                break;
            }
        }
        if (!success && !partial) {
            return false;
        }
        boolean enabled = mol.isValenceCheckEnabled();
        mol.setValenceCheckEnabled(false);
        for (int i = 0; i < types.length; i++) {
            MolBond b = mol.getBond(i);
            if (b.getType() != types[i]) {
                b.setType(types[i]);
            }
        }
        mol.setValenceCheckEnabled(enabled);
        if (enabled) {
            mol.valenceCheck();
        }
        return success;
    }

    /**
     * Checks whether the aromatic bonds of the molecule form valid aromatic systems,
     * that is, whether they can be written with alternating single and double bonds.
     * The molecule is not changed.
     * @param mol the molecule
     * @return true if all aromatic systems can be dearomatized
     */
    public boolean huckelCheck(MoleculeGraph mol) {
        int[] types = kekulize(mol);
        if (types == null) {
            return true;
        }
        for (int t : types) {
            if (t == BondType.AROMATIC.ordinal()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calculates the dearomatized bond types.
     * @return new bond types by bond index, aromatic where no solution was found;
     *         null if the molecule has no aromatic bond
     */
    int[] kekulize(MoleculeGraph mol) {
        int bondCount = mol.getBondCount();
        int atomCount = mol.getAtomCount();
        int arom = BondType.AROMATIC.ordinal();
        int[] types = new int[bondCount];
        boolean any = false;
        for (int i = 0; i < bondCount; i++) {
            types[i] = mol.getBond(i).getType();
            any |= types[i] == arom;
        }
        if (!any) {
            return null;
        }
        // aromatic neighbours (as bond indices) of each atom
        List<List<Integer>> aromBonds = new ArrayList<>(atomCount);
        for (int i = 0; i < atomCount; i++) {
            aromBonds.add(new ArrayList<>());
        }
        for (int i = 0; i < bondCount; i++) {
            if (types[i] == arom) {
                MolBond b = mol.getBond(i);
                aromBonds.get(mol.indexOf(b.getAtom1())).add(i);
                aromBonds.get(mol.indexOf(b.getAtom2())).add(i);
            }
        }
        boolean[] needs = new boolean[atomCount];
        for (int i = 0; i < atomCount; i++) {
            if (!aromBonds.get(i).isEmpty()) {
                needs[i] = needsDoubleBond(mol.getAtom(i), aromBonds.get(i).size());
            }
        }
        // solve each connected aromatic system separately
        int[] component = new int[atomCount];
        Arrays.fill(component, -1);
        int[] matched = new int[atomCount];
        Arrays.fill(matched, -1);
        for (int s = 0; s < atomCount; s++) {
            if (component[s] >= 0 || aromBonds.get(s).isEmpty()) {
                continue;
            }
            List<Integer> atoms = new ArrayList<>();
            component[s] = s;
            atoms.add(s);
            for (int k = 0; k < atoms.size(); k++) {
                int a = atoms.get(k);
                for (int bi : aromBonds.get(a)) {
                    int o = other(mol, bi, a);
                    if (component[o] < 0) {
                        component[o] = s;
                        atoms.add(o);
                    }
                }
            }
            steps = 0;
            boolean ok = match(mol, atoms, aromBonds, needs, matched);
            if (ok) {
                for (int a : atoms) {
                    for (int bi : aromBonds.get(a)) {
                        types[bi] = BondType.SINGLE.ordinal();
                    }
                }
                for (int a : atoms) {
                    if (matched[a] >= 0) {
                        types[matched[a]] = BondType.DOUBLE.ordinal();
                    }
                }
            } else {
                for (int a : atoms) {
                    matched[a] = -1;
                }
            }
        }
        return types;
    }

    /**
     * Finds a perfect matching of the atoms needing a double bond with backtracking,
     * always continuing with the atom that has the fewest free choices.
     */
    private boolean match(MoleculeGraph mol, List<Integer> atoms, List<List<Integer>> aromBonds, boolean[] needs, int[] matched) {
        if (++steps > STEP_LIMIT) {
            return false;
        }
        int best = -1;
        int bestCount = Integer.MAX_VALUE;
        for (int a : atoms) {
            if (needs[a] && matched[a] < 0) {
                int c = 0;
                for (int bi : aromBonds.get(a)) {
                    int o = other(mol, bi, a);
                    if (needs[o] && matched[o] < 0) {
                        c++;
                    }
                }
                if (c < bestCount) {
                    bestCount = c;
                    best = a;
                }
            }
        }
        if (best < 0) {
            return true;
        }
        if (bestCount == 0) {
            return false;
        }
        for (int bi : aromBonds.get(best)) {
            int o = other(mol, bi, best);
            if (needs[o] && matched[o] < 0) {
                matched[best] = bi;
                matched[o] = bi;
                if (match(mol, atoms, aromBonds, needs, matched)) {
                    return true;
                }
                matched[best] = -1;
                matched[o] = -1;
            }
        }
        return false;
    }

    private static int other(MoleculeGraph mol, int bondIndex, int atomIndex) {
        MolBond b = mol.getBond(bondIndex);
        int i1 = mol.indexOf(b.getAtom1());
        return i1 == atomIndex ? mol.indexOf(b.getAtom2()) : i1;
    }

    /**
     * Decides whether an aromatic atom takes a double bond in the Kekulé structure.
     * @param a the atom
     * @param aromaticBondCount number of its aromatic bonds
     */
    static boolean needsDoubleBond(MolAtom a, int aromaticBondCount) {
        int order = a.getImplicitHcount() + aromaticBondCount;
        for (int j = 0; j < a.getBondCount(); j++) {
            BondType t = a.getBond(j).getBondType();
            if (t == BondType.DOUBLE || t == BondType.TRIPLE) {
                // exocyclic multiple bond: the atom has its pi bond already
                return false;
            }
            if (t.isNonAromaticCovalentBond()) {
                order += t.getBasicElectronCount();
            }
        }
        int valence = defaultValence(a.getAtno(), a.getCharge());
        if (valence < 0) {
            // unknown element, atom list or pseudo atom: decided by the ring only
            return aromaticBondCount == 2 && a.getImplicitHcount() == 0 || aromaticBondCount == 3;
        }
        valence -= a.getRadicalCount();
        return valence - order >= 1;
    }

    /**
     * The default (lowest usual) valence of a main group element with the given charge.
     * @return the valence, or -1 if not known
     */
    static int defaultValence(int atno, int charge) {
        switch (ChemConst.getColumn(atno)) {
            case 1:
                return atno == 1 ? 1 - Math.abs(charge) : -1;
            case 13:
                return 3 - charge;
            case 14:
                return 4 - Math.abs(charge);
            case 15:
                return 3 + charge;
            case 16:
                return 2 + charge;
            case 17:
                return 1 + charge;
            default:
                return -1;
        }
    }
}
