package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Marks ring atoms and ring bonds with a depth-first search over the connection table; buffers are
 * reused between classify calls.
 */
public class BondClassifier implements RingClassifier {

    protected int[][] ctab = null;
    private int[] path = null;
    private int[] visited = null;
    private boolean[] ringatom = null;
    private HashSet<Long> ringbonds = null;
    private int[] dfs = null;
    private int[] root = null;
    private int dfsindex = 0;
    private int dfsroot = 0;
    private int pathlen = 0;

    /** Creates a new instance of BondClassifier 
     */
    public BondClassifier() {
        alloc(64);
    }
    
    /** Creates a new instance of BondClassifier and initializes it with atom-array of <code>mol</code>. 
     * Same as call to the default constructor followed by a call to <code>classify(mol)</code>.
     */
    public BondClassifier(MoleculeGraph mol) {
        // This constructor skips the default one; classify allocates the buffers itself.
        classify(mol);
    }
    
    /** Returns <code>true</code> if any bond of the molecule is in any ring.*/
    public static boolean hasRing(MoleculeGraph mol) {
        return new BondClassifier(mol).hasRing();
    }
    
    /** Returns number of atoms of <code>mol</code> that belong to at least one ring.*/
    public static int getRingAtomCount(MoleculeGraph mol) {
        return new BondClassifier(mol).getRingAtomCount();
    }
    
    /** Returns number of bonds of <code>mol</code> that belong to at least one ring.*/
    public static int getRingBondCount(MoleculeGraph mol) {
        return new BondClassifier(mol).getRingBondCount();
    }


    /** Returns <code>true</code> if any bond in the molecule is in any ring.*/
    public boolean hasRing() {
        return !ringbonds.isEmpty();
    }
    
    /** Returns number of atoms which belong to at least one ring.*/
    public int getRingAtomCount() {
        int count = 0;
        for (boolean x: ringatom) {
            if (x) ++count;
        }
        return count;
    }
    
    /** Returns number of bond in the molecule that belong to at least one ring.*/
    public int getRingBondCount() {
        return ringbonds.size();
    }

    /** return number of atoms of molecule that was <code>classify</code>-ed.       
     */
    public int getAtomCount() {
        // Every atom is visited once, so the DFS index count equals the atom count.
        return dfsindex; // classify updates it
    }
    
    /** Returns <code>true</code> if atom at index <code>i</code> of molecule is in any ring.*/
    @Override
    public boolean isRingAtom(int i) {
        return ringatom[i];
    }

    /** Returns <code>true</code> if non-zero bond between atoms at indices <code>i</code> and 
     * <code>j</code> of molecule belong to any ring.*/
    @Override
    public boolean isRingBond(int i, int j) {
        return ringbonds.contains(getBondIndex(i, j));
    }
    
    @Override
    public void classify(MoleculeGraph graph) {
        // The connection table lists neighbor indices per atom.
        this.ctab = graph.getCtab();
        alloc(ctab.length);
        for (int i = 0; i < ctab.length; ++i) {
            if (visited[i] == 0) {
                dfsroot = dfsindex;
                // Each unvisited atom starts a new connected component.
                traverse(i);
            }
        }
    }
    
    // Depth-first search; reaching an atom still on the path (state 1) closes a ring.
    private void traverse(int v) {
        // State 2 marks an atom whose subtree is finished, so no new ring closes through it.
        if (visited[v] == 2) {
            return;
        }
        if (visited[v] == 1) {
            setRing(v);
            return;
        }
        visited[v] = 1;
        root[v] = dfsroot;
        dfs[dfsindex++] = v;
        path[pathlen++] = v;
        int prev = (pathlen >= 2) ? path[pathlen - 2] : -1;
        int deg = ctab[v].length;
        for (int j = 0; j < deg; ++j) {
            int next = ctab[v][j];
            // Skipping the parent prevents the bond just walked from counting as a two-atom ring;
            // this also skips a second bond to the parent.
            if (prev != next) {
                traverse(next);
            }
        }
        visited[v] = 2;
        --pathlen;
    }
    
    private void setRing(int v) {
        int from = v;
        // Walks back along the path to v, marking each bond and atom of the closed ring.
        for (int i = pathlen - 1; path[i] != v; --i) {
            ringbonds.add(getBondIndex(from, path[i]));
            ringatom[path[i]] = true;
            from = path[i];
        }
        ringatom[v] = true;
        ringbonds.add(getBondIndex(from, v));
    }

    /**
     * Packs an unordered atom pair into one key; e.g. atoms 5 and 2 give 5*4/2+2 = 12, independent
     * of order. Distinct pairs give distinct keys.
     */
    private long getBondIndex(long i, long j) {
        assert i != j;
        return (i > j) ? i * (i-1) / 2 + j : j * (j-1) / 2 + i;
    }

    private void alloc(int capacity) {
        // Capacity grows by doubling from the current size and never shrinks; e.g. 64 atoms then
        // 100 atoms give 128.
        int n = (visited != null) ? visited.length : 1;
        for (; n < capacity; n *= 2);
        if (visited == null || n > visited.length) {
            visited = new int[n];
            path = new int[n];
            dfs = new int[n];
            root = new int[n];
            ringatom = new boolean[n];
            ringbonds = new HashSet<Long>(n);
        }
        // State is cleared on every call, so a classifier can be reused for another molecule.
        Arrays.fill(visited, 0);
        Arrays.fill(ringatom, false);
        ringbonds.clear();
        dfsindex = 0;
        pathlen = 0;
    }

}
