package beldetia.struc;

import beldetia.struc.sgroup.SgroupAtom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for bonds.
 */
public final class MolBondUtil {

    private MolBondUtil() {
    }

    /**
     * @return true if the two bonds join the same two atoms
     */
    public static boolean equals(MolBond a, MolBond b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return (a.getAtom1() == b.getAtom1() && a.getAtom2() == b.getAtom2())
                || (a.getAtom1() == b.getAtom2() && a.getAtom2() == b.getAtom1());
    }

    /**
     * @return the indexes of the bonds in the molecule (-1 for a bond not in it)
     */
    public static int[] getBondIndexes(MolBond[] bonds, Molecule mol) {
        int[] r = new int[bonds.length];
        for (int i = 0; i < bonds.length; i++) {
            r[i] = mol.indexOf(bonds[i]);
        }
        return r;
    }

    /**
     * @return the indexes of all bonds between the two S-group atoms
     */
    public static List<Integer> getBonds(MoleculeGraph mol, SgroupAtom a1, SgroupAtom a2) {
        List<Integer> r = new ArrayList<Integer>();
        for (int i = 0; i < a1.getBondCount(); i++) {
            MolBond b = a1.getBond(i);
            if (b.getOtherAtom(a1) == a2) {
                int k = mol.indexOf(b);
                if (k >= 0) {
                    r.add(k);
                }
            }
        }
        return r;
    }

    /**
     * @return true if the molecule has a bond of the given type
     */
    public static boolean hasBondWithType(Molecule mol, int type) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            if (mol.getBond(i).getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a bond next to the given one (sharing an atom with it) is wiggly
     */
    public static boolean hasBondWigglyNeighbour(MolBond b) {
        return hasWigglyBondExcept(b.getAtom1(), b) || hasWigglyBondExcept(b.getAtom2(), b);
    }

    private static boolean hasWigglyBondExcept(MolAtom a, MolBond except) {
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond nb = a.getBond(i);
            if (nb != except && (nb.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY) {
                return true;
            }
        }
        return false;
    }

    /**
     * A cis/trans bond is degenerate when the geometry cannot tell cis from trans: a reference
     * ligand lies on the line of the double bond.
     */
    public static boolean isDegenerateCTBond(MolBond b, MoleculeGraph mol) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        return hasCollinearLigand(a1, a2, b) || hasCollinearLigand(a2, a1, b);
    }

    private static boolean hasCollinearLigand(MolAtom end, MolAtom other, MolBond b) {
        for (int i = 0; i < end.getBondCount(); i++) {
            MolBond nb = end.getBond(i);
            if (nb != b) {
                MolAtom l = nb.getOtherAtom(end);
                if (DPoint3.isCollinear(other.getLocation(), end.getLocation(), l.getLocation())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cis/trans state of the double bond between atoms i2 and i3 for the reference ligands i1 (of
     * i2) and i4 (of i3), computed from the coordinates also in small rings. 0 if the bond cannot
     * be a cis/trans center; {@link StereoConstants#CIS_TRANS} for an undefined (wiggly) one.
     *
     * @param checkGraphInvariants if true, an end with two equivalent ligands gives 0
     */
    public static int getDoubleBondStereo(int i1, int i2, int i3, int i4, MoleculeGraph mol, boolean checkGraphInvariants) {
        if (i1 < 0 || i2 < 0 || i3 < 0 || i4 < 0) {
            return 0;
        }
        MolAtom a1 = mol.getAtom(i1), a2 = mol.getAtom(i2), a3 = mol.getAtom(i3), a4 = mol.getAtom(i4);
        MolBond b = a2.getBondTo(a3);
        if (b == null || !MolBond.CAN_BE_CTDOUBLE[b.getType()] || a1.getBondTo(a2) == null || a4.getBondTo(a3) == null) {
            return 0;
        }
        if (checkGraphInvariants) {
            int[] gi = new int[mol.getAtomCount()];
            mol.getGrinv(gi);
            if (hasEquivalentLigands(mol, a2, a3, gi) || hasEquivalentLigands(mol, a3, a2, gi)) {
                return 0;
            }
        }
        int stored = b.getFlags() & MolBond.STEREO2_MASK;
        if ((stored & StereoConstants.CIS_TRANS) == StereoConstants.CIS_TRANS) {
            return stored;
        }
        if (hasBondWigglyNeighbour(b)) {
            return StereoConstants.CIS_TRANS;
        }
        if (mol.getDim() == 0) {
            return b.transformCT(a1, a4, stored);
        }
        return b.calcStereo2(a1, a4) | (stored & StereoConstants.CTUNSPEC);
    }

    private static boolean hasEquivalentLigands(MoleculeGraph mol, MolAtom end, MolAtom other, int[] gi) {
        int first = -1;
        int n = 0;
        for (int i = 0; i < end.getBondCount(); i++) {
            MolAtom l = end.getLigand(i);
            if (l == other) {
                continue;
            }
            int g = gi[mol.indexOf(l)];
            if (n++ == 0) {
                first = g;
            } else if (g == first) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes, for each S-group, the first bond of its first bonded hydrogen atom.
     *
     * @return the removed bonds by S-group index
     */
    public static Map<Integer, MolBond> removeHydrogenBonds(Molecule mol) {
        Map<Integer, MolBond> removed = new LinkedHashMap<Integer, MolBond>();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            for (int j = 0; j < sg.getAtomCount(); j++) {
                MolAtom a = sg.getAtom(j);
                if (a.getAtno() == 1 && a.getBondCount() > 0) {
                    MolBond b = a.getBond(0);
                    mol.removeBond(b);
                    removed.put(i, b);
                    break;
                }
            }
        }
        return removed;
    }
}
