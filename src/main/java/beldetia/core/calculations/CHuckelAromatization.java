package beldetia.core.calculations;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Aromatization by the Hückel rule: a ring (of the SSSR) or a system of two fused
 * rings is aromatic if each of its atoms takes part in the pi system and the pi
 * electron count is 4n+2. An atom gives one electron with a ring double (or
 * aromatic) bond, two with a lone pair it can donate, none as a carbocation or
 * with an exocyclic double bond.
 */
public class CHuckelAromatization {

    private static final int NOT_CONJUGATED = -1;

    public CHuckelAromatization() {
    }

    /**
     * Aromatizes a copy of the molecule.
     * @param mol the molecule, not changed
     * @return the aromatized copy, with the bonds in the same order as in the molecule
     */
    public MoleculeGraph aromatize(MoleculeGraph mol) {
        MoleculeGraph m = mol.clone();
        boolean enabled = m.isValenceCheckEnabled();
        m.setValenceCheckEnabled(false);
        int[][] sssr = m.getSSSR();
        List<BitSet> candidates = new ArrayList<>();
        for (int[] ring : sssr) {
            BitSet s = new BitSet();
            for (int a : ring) {
                s.set(a);
            }
            candidates.add(s);
        }
        int n = candidates.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                BitSet common = (BitSet) candidates.get(i).clone();
                common.and(candidates.get(j));
                if (common.cardinality() == 2) {
                    BitSet union = (BitSet) candidates.get(i).clone();
                    union.or(candidates.get(j));
                    candidates.add(union);
                }
            }
        }
        boolean changed = true;
        boolean[] done = new boolean[candidates.size()];
        while (changed) {
            changed = false;
            for (int i = 0; i < candidates.size(); i++) {
                if (!done[i] && isAromatic(m, candidates.get(i))) {
                    setAromatic(m, candidates.get(i));
                    done[i] = true;
                    changed = true;
                }
            }
        }
        m.setValenceCheckEnabled(enabled);
        return m;
    }

    private static boolean isAromatic(MoleculeGraph m, BitSet atoms) {
        int sum = 0;
        for (int i = atoms.nextSetBit(0); i >= 0; i = atoms.nextSetBit(i + 1)) {
            int e = piElectrons(m, m.getAtom(i), atoms);
            if (e == NOT_CONJUGATED) {
                return false;
            }
            sum += e;
        }
        return sum % 4 == 2;
    }

    private static int piElectrons(MoleculeGraph m, MolAtom a, BitSet ring) {
        boolean ringPi = false;
        boolean exoDouble = false;
        for (int j = 0; j < a.getBondCount(); j++) {
            MolBond b = a.getBond(j);
            BondType t = b.getBondType();
            boolean inRing = ring.get(m.indexOf(b.getOtherAtom(a)));
            if (t == BondType.DOUBLE || t == BondType.AROMATIC) {
                if (inRing) {
                    ringPi = true;
                } else if (t == BondType.DOUBLE) {
                    exoDouble = true;
                }
            } else if (t == BondType.TRIPLE) {
                return NOT_CONJUGATED;
            }
        }
        if (ringPi) {
            return 1;
        }
        if (exoDouble) {
            return 0;
        }
        if (atomCanAddTwoElectrons(a)) {
            return 2;
        }
        if (a.getAtno() == 6 && a.getCharge() == 1 || a.getAtno() == 5 && a.getCharge() == 0) {
            // empty p orbital
            return 0;
        }
        return NOT_CONJUGATED;
    }

    private static void setAromatic(MoleculeGraph m, BitSet atoms) {
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            if (atoms.get(m.indexOf(b.getAtom1())) && atoms.get(m.indexOf(b.getAtom2()))
                    && b.getBondType() != BondType.AROMATIC) {
                b.setType(BondType.AROMATIC.ordinal());
            }
        }
    }

    /**
     * Decides whether an atom with single bonds only can give a lone pair to a pi system:
     * neutral trivalent N, P, As; neutral divalent O, S, Se, Te; carbanion.
     * @param a the atom
     * @return true if the atom can add two electrons
     */
    public static boolean atomCanAddTwoElectrons(MolAtom a) {
        if (a == null) {
            return false;
        }
        int connections = a.getImplicitHcount();
        for (int j = 0; j < a.getBondCount(); j++) {
            BondType t = a.getBond(j).getBondType();
            if (t == BondType.DOUBLE || t == BondType.TRIPLE) {
                return false;
            }
            connections++;
        }
        int charge = a.getCharge();
        switch (a.getAtno()) {
            case 7:
            case 15:
            case 33:
                return charge == 0 && connections == 3 || charge == -1 && connections == 2;
            case 8:
            case 16:
            case 34:
            case 52:
                return charge == 0 && connections == 2;
            case 6:
                return charge == -1 && connections == 3;
            default:
                return false;
        }
    }
}
