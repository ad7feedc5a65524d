/*
 * Splits a molecule's atoms into bond-connected components with a union-find over a parent array.
 * It then renumbers the components densely from 0, in order of each component's lowest atom index,
 * and keeps per-component atom counts. mergeFrags later joins two components in place. It keeps
 * ids dense by shifting higher ids down, and the array returned by getCCArray reflects that
 * change.
 */
package beldetia.struc.gearch;

import beldetia.common.util.IntVector;
import beldetia.struc.Smolecule;

import java.util.HashMap;

public final class ConnectedComponents {
    private int[] connCompIds;
    private int numConnComps;
    private IntVector connCompSizes;

    /**
     * Links parents for each bond, from the last bond down to the first. Bonds with an index of
     * -1, or with an atom whose entry is negative, are skipped. Roots are found by walking parent
     * pointers without compressing them, and the larger root is hung under the smaller one, so
     * every root is the smallest atom index in its set.
     */
    private static void findConnections(Smolecule mol, int[] x) {
        for (int j = mol.getBondCount() - 1; j >= 0; j--) {
            int i1 = mol.getAtom1(j);
            if (i1 == -1 || x[i1] < 0) {
                continue;
            }
            int i2 = mol.getAtom2(j);
            if (i2 == -1 || x[i2] < 0) {
                continue;
            }

            // find parents
            for (; x[i1] != i1; i1 = x[i1]);
            for (; x[i2] != i2; i2 = x[i2]);

            if (i1 > i2) {
                x[i1] = i2;
            } else {
                x[i2] = i1;
            }
        }
    }

    private void setComponentIds(Smolecule mol) {
        int[] x = new int[mol.getAtomCount()];
        for (int i = 0; i < x.length; i++) {
            x[i] = i;
        }

        findConnections(mol, x);
        // Maps each root atom to a dense component id in the order roots are first met. For
        // example, 4 atoms with one bond 1-3 give roots [0,1,2,1], ids [0,1,2,1] and sizes
        // [1,2,1].
        HashMap<Integer, Integer> idmap = new HashMap<Integer, Integer>();
        connCompSizes = new IntVector();
        int m = 0;
        for (int i = 0; i < x.length; i++) {
            int t = i;
            for (; x[t] != t; t = x[t])
                ;
            
            Integer id = idmap.get(t);
            if (id == null) {
                id = m;
                idmap.put(t, m);
                // Each new id is exactly the current vector length, so the size slot for id m is
                // appended here.
                assert connCompSizes.size() == m;
                connCompSizes.add(1);
                m++;
            } else {
                connCompSizes.set(id, connCompSizes.get(id) + 1);
            }
            // x now holds roots; the second loop swaps each root for its dense id.
            x[i] = t;
        }
        for (int i = 0; i < x.length; i++) {
            x[i] = idmap.get(x[i]);
        }
        connCompIds = x;
        numConnComps = connCompSizes.size();
        connCompSizes.trimToSize();
    }

    public ConnectedComponents(Smolecule mol) {
        setComponentIds(mol);
    }

    /**
     * Copies the id array and the sizes, so merging in the copy leaves the source unchanged.
     */
    public ConnectedComponents(ConnectedComponents other) {
        connCompIds = new int[other.connCompIds.length];
        System.arraycopy(other.connCompIds, 0, connCompIds, 0, other.connCompIds.length);
        connCompSizes = new IntVector(other.connCompSizes.toArray());
        numConnComps = other.numConnComps;
    }

    /**
     * Return component id containing atom
     * 
     * @param i Atom index
     * @return Index of connected component (0...n-1)
     */
    public int getCC(int i) {
        return connCompIds[i];
    }

    /**
     * @see Gearch#getFragIds(int)
     * @package
     *
     * @return Component id array. 
     */
    int[] getCCArray() {
        // Returns the live array, so later mergeFrags calls change what the caller holds.
        return connCompIds;
    }

    /**
     * Return number of connected components
     * 
     * @return Number of connected components
     */
    public int count() {
        return numConnComps;
    }

    /**
     * Return number of atoms in given connected component
     * @param id Component ID
     * @return Number of atoms in the component
     */
    public int getSize(int id) {
        return connCompSizes.get(id);
    }

    /**
     * Folds the higher id into the lower one and returns the surviving id. Callers must pass two
     * different ids. Example: ids [0,1,2,1] with sizes [1,2,1]; merging 2 and 0 gives ids
     * [0,1,0,1] and sizes [2,2].
     */
    int mergeFrags(int id1, int id2) {
        int oldID = Math.max(id1, id2);
        int newID = Math.min(id1, id2);
        int[] ids = connCompIds;
        for (int j = 0; j < ids.length; j++) {
            if (ids[j] == oldID) {
                ids[j] = newID;
            } else if (ids[j] > oldID) {
                // Shifts ids above the removed one down, keeping ids in 0..count-1.
                ids[j]--;
            }
        }
        numConnComps--;
        // Both sizes are read before the vector is changed.
        int size1 = connCompSizes.get(id1);
        int size2 = connCompSizes.get(id2);
        connCompSizes.remove(oldID);
        connCompSizes.set(newID, size1 + size2);
        connCompSizes.trimToSize();

        return newID;
    }
}
