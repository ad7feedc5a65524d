package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds all simple rings (cycles) of a molecule up to a given size. Each ring is
 * given by its atom indices in ring order.
 */
public class FindAllRings {

    private final MoleculeGraph molecule;
    private final List<int[]> rings = new ArrayList<>();
    private int[][] ctab;
    private boolean[] allowed;
    private int maxSize;
    private int limit;

    /**
     * @param mol the molecule
     */
    public FindAllRings(MoleculeGraph mol) {
        molecule = mol;
    }

    /**
     * Searches the rings.
     * @param ringSize maximal ring size; -1 means the size of the largest ring of the SSSR
     * @param onlyAromAtoms if true, only rings of atoms that can be aromatic are searched
     * @param ringNumberLimit the search stops after this many rings; -1 for no limit
     */
    public void startRingSearch(int ringSize, boolean onlyAromAtoms, int ringNumberLimit) {
        rings.clear();
        int n = molecule.getAtomCount();
        maxSize = ringSize;
        if (maxSize < 0) {
            maxSize = 0;
            for (int[] r : molecule.getSSSR()) {
                maxSize = Math.max(maxSize, r.length);
            }
        }
        limit = ringNumberLimit;
        ctab = molecule.getCtab();
        allowed = new boolean[n];
        for (int i = 0; i < n; i++) {
            allowed[i] = !onlyAromAtoms || aromAtom(molecule.getAtom(i));
        }
        int[] path = new int[Math.max(maxSize, 1)];
        boolean[] inPath = new boolean[n];
        for (int s = 0; s < n && !limitReached(); s++) {
            if (allowed[s]) {
                path[0] = s;
                inPath[s] = true;
                extend(s, path, 1, inPath);
                inPath[s] = false;
            }
        }
    }

    private boolean limitReached() {
        return limit >= 0 && rings.size() >= limit;
    }

    /**
     * Extends the path with atoms of higher index than the start atom; a ring is stored
     * once, with its second atom lower than its last one.
     */
    private void extend(int start, int[] path, int len, boolean[] inPath) {
        if (limitReached()) {
            return;
        }
        int last = path[len - 1];
        for (int next : ctab[last]) {
            if (next == start && len >= 3 && path[1] < last) {
                int[] ring = new int[len];
                System.arraycopy(path, 0, ring, 0, len);
                rings.add(ring);
                if (limitReached()) {
                    return;
                }
            } else if (next > start && !inPath[next] && allowed[next] && len < maxSize) {
                path[len] = next;
                inPath[next] = true;
                extend(start, path, len + 1, inPath);
                inPath[next] = false;
            }
        }
    }

    /**
     * @return the rings found by the last search, as atom indices in ring order
     */
    public int[][] getRings() {
        return rings.toArray(new int[0][]);
    }

    /**
     * Decides whether an atom can be a member of an aromatic ring: an element that
     * can be aromatic, or a query atom (atom list, any atom).
     * @param atom the atom
     * @return true if the atom can be aromatic
     */
    public static boolean aromAtom(MolAtom atom) {
        int atno = atom.getAtno();
        return aromElements(atno) || atno == 128 || atno == 129 || atno == 131 || atno == 132;
    }

    /**
     * Tells whether an element can be a member of an aromatic ring.
     * @param atno atomic number
     * @return true for B, C, N, O, Si, P, S, As, Se, Te
     */
    public static boolean aromElements(int atno) {
        switch (atno) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 14:
            case 15:
            case 16:
            case 33:
            case 34:
            case 52:
                return true;
            default:
                return false;
        }
    }
}
