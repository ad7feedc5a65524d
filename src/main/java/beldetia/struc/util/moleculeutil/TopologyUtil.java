package beldetia.struc.util.moleculeutil;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.BitSet;

/**
 * Ring and topology helpers.
 */
@PublicApi
public final class TopologyUtil {

    private TopologyUtil() {
    }

    /**
     * Converts ring bond sets into bond index arrays in which consecutive bonds (and the last and
     * the first) share an atom, so each array walks around its ring.
     *
     * @param rings the bond sets of the rings
     * @param mol the molecule the bond indices refer to
     * @return one bond index array per ring
     */
    public static int[][] convertSSSRBondSetsToConnectedBondIndexArray(BitSet[] rings, MoleculeGraph mol) {
        int[][] r = new int[rings.length][];
        for (int k = 0; k < rings.length; k++) {
            BitSet set = rings[k];
            int n = set.cardinality();
            int[] order = new int[n];
            BitSet left = (BitSet) set.clone();
            int first = set.nextSetBit(0);
            if (first < 0) {
                r[k] = order;
                continue;
            }
            order[0] = first;
            left.clear(first);
            MolAtom end = mol.getBond(first).getAtom2();
            for (int i = 1; i < n; i++) {
                int next = -1;
                for (int b = left.nextSetBit(0); b >= 0; b = left.nextSetBit(b + 1)) {
                    MolBond bond = mol.getBond(b);
                    if (bond.getAtom1() == end || bond.getAtom2() == end) {
                        next = b;
                        break;
                    }
                }
                if (next < 0) {
                    next = left.nextSetBit(0);
                }
                order[i] = next;
                left.clear(next);
                end = mol.getBond(next).getOtherAtom(end);
            }
            r[k] = order;
        }
        return r;
    }

    /**
     * Tells whether the atom is a bridgehead: it has at least three ring bonds and lies in two
     * smallest rings that share at least three atoms (a bridged, not only fused, ring system).
     *
     * @param mol the molecule
     * @param atom the atom index
     * @return true for a bridgehead atom
     */
    public static boolean isBridgeHeadAtom(MoleculeGraph mol, int atom) {
        MolAtom a = mol.getAtom(atom);
        int ringBonds = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            int b = mol.indexOf(a.getBond(i));
            if (b >= 0 && mol.isRingBond(b)) {
                ringBonds++;
            }
        }
        if (ringBonds < 3) {
            return false;
        }
        int[][] sssr = mol.getSSSR();
        for (int i = 0; i < sssr.length; i++) {
            if (!contains(sssr[i], atom)) {
                continue;
            }
            for (int j = i + 1; j < sssr.length; j++) {
                if (contains(sssr[j], atom) && common(sssr[i], sssr[j]) >= 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tells whether the atom is a nitrogen with a double bond.
     */
    public static boolean isImineN(MolAtom atom) {
        if (atom.getAtno() != 7) {
            return false;
        }
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.DOUBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the atom is a nitrogen whose inversion is hindered: it lies in a three
     * membered ring or is a bridgehead.
     */
    public static boolean isRigidN(MolAtom atom) {
        MoleculeGraph mol = atom.getParent();
        if (atom.getAtno() != 7 || mol == null) {
            return false;
        }
        int i = mol.indexOf(atom);
        if (i < 0) {
            return false;
        }
        for (int[] ring : mol.getSSSR()) {
            if (ring.length == 3 && contains(ring, i)) {
                return true;
            }
        }
        return isBridgeHeadAtom(mol, i);
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    private static int common(int[] a, int[] b) {
        int n = 0;
        for (int x : a) {
            if (contains(b, x)) {
                n++;
            }
        }
        return n;
    }
}
