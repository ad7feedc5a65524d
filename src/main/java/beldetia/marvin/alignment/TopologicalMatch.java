package beldetia.marvin.alignment;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs the atoms of two molecules that correspond by their topology: atoms get invariants from
 * their element, charge and connectivity, refined over their neighbours (Morgan iteration); an
 * atom is paired with the atom of the other molecule that has the same invariant when the
 * invariant is unique in both molecules.
 */
final class TopologicalMatch {

    private static final int ROUNDS = 4;

    private TopologicalMatch() {
    }

    /**
     * @return for each atom of the first molecule the index of its pair in the second, or -1
     */
    static int[] match(Molecule a, Molecule b) {
        long[] ia = invariants(a);
        long[] ib = invariants(b);
        Map<Long, Integer> ca = count(ia);
        Map<Long, Integer> cb = count(ib);
        Map<Long, Integer> posB = new HashMap<>();
        for (int j = 0; j < ib.length; j++) {
            posB.put(ib[j], j);
        }
        int[] hit = new int[ia.length];
        for (int i = 0; i < ia.length; i++) {
            hit[i] = ca.get(ia[i]) == 1 && Integer.valueOf(1).equals(cb.get(ia[i])) ? posB.get(ia[i]) : -1;
        }
        return hit;
    }

    /** The number of paired atoms. */
    static int count(int[] hit) {
        int n = 0;
        for (int h : hit) {
            if (h >= 0) {
                n++;
            }
        }
        return n;
    }

    private static Map<Long, Integer> count(long[] inv) {
        Map<Long, Integer> c = new HashMap<>();
        for (long v : inv) {
            c.merge(v, 1, Integer::sum);
        }
        return c;
    }

    private static long[] invariants(Molecule m) {
        int n = m.getAtomCount();
        long[] inv = new long[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            inv[i] = ((a.getAtno() * 31L + a.getCharge() + 8) * 31 + a.getBondCount()) * 31 + a.getImplicitHcount();
        }
        for (int r = 0; r < ROUNDS; r++) {
            long[] next = new long[n];
            for (int i = 0; i < n; i++) {
                MolAtom a = m.getAtom(i);
                long s = 0;
                long p = 1;
                for (int j = 0; j < a.getBondCount(); j++) {
                    long v = inv[m.indexOf(a.getLigand(j))] * 7 + a.getBond(j).getType();
                    s += v;
                    p *= v | 1;
                }
                next[i] = inv[i] * 1000003L + s * 8191 + p;
            }
            inv = next;
        }
        return inv;
    }
}
