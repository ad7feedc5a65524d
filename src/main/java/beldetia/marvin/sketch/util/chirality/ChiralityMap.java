package beldetia.marvin.sketch.util.chirality;

import beldetia.marvin.paint.cache.Cacheable;
import beldetia.struc.MoleculeGraph;

import java.util.HashMap;

/**
 * Stores the calculated chirality of atoms for the current painting process.
 * The actual {@code ChiralityMap} is exposed by
 * {@link ChiralityMapCache#getOrCreateChiralityMap(beldetia.struc.MoleculeGraph)}.
 */
public class ChiralityMap extends HashMap<Integer, Integer> implements Cacheable {

    /**
     * Graph whose getChirality fills entries that are missing; fixed for the map's lifetime.
     */
    private final MoleculeGraph moleculeGraph;

    /**
     * @param moleculeGraph the graph starting from which the map was initiated
     */
    public ChiralityMap(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
    }

    /**
     * Retrieves the molecule graph this map was created for.
     *
     * @return the molecule graph
     */
    public MoleculeGraph getMoleculeGraph() {
        return moleculeGraph;
    }

    /**
     * Fills in and returns the discovered chirality of a given atom
     * in the current {@code ChiralityMap}. The actual value is retrieved
     * if not filled in previously.
     *
     * @param atomIndex the index of the atom in the <b>current</b> molecule
     * @return the discovered chirality of the atom
     */
    public int updateChirality(int atomIndex) {
        // The key is an atom index, so the map is only meaningful while indices in moleculeGraph
        // stay the same as when the map was filled.
        Integer chirality = get(atomIndex);
        if (chirality == null) {
            // Computed only on the first request; later calls return the stored value even if the
            // graph has changed since.
            chirality = moleculeGraph.getChirality(atomIndex);
            put(atomIndex, chirality);
        }
        return chirality;
    }
}
