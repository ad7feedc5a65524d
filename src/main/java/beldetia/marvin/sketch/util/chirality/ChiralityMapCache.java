package beldetia.marvin.sketch.util.chirality;

import beldetia.marvin.paint.cache.PaintCache;
import beldetia.struc.MoleculeGraph;

/**
 * Keeps track of the {@link ChiralityMap} for molecules.
 */
public class ChiralityMapCache extends PaintCache<ChiralityMap> {

    /**
     * Single shared cache; the constructor is private so this is the only instance.
     */
    private static final ChiralityMapCache INSTANCE = new ChiralityMapCache();

    public static ChiralityMapCache getInstance() {
        return INSTANCE;
    }

    private ChiralityMapCache() {}

    /**
     * Retrieves the {@link ChiralityMap} matching the given molecule
     * if exists; otherwise creates and returns a new one.
     * @param moleculeGraph the molecule graph to look up
     * @return the found/recreated {@link ChiralityMap} for the given molecule
     */
    public ChiralityMap getOrCreateChiralityMap(MoleculeGraph moleculeGraph) {
        // A missing entry creates a fresh map, so callers never receive null from this method.
        ChiralityMap map = getMoleculeCache(moleculeGraph);
        if (map == null) {
            map = new ChiralityMap(moleculeGraph);
            // Stores the new map so later calls for the same graph reuse it and its recorded
            // values.
            putMoleculeCache(moleculeGraph, map);
        }
        return map;
    }
}
