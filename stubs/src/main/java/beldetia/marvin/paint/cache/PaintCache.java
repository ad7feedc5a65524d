/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): values
 * computed for painting, kept per molecule.
 */
package beldetia.marvin.paint.cache;

import beldetia.struc.MoleculeGraph;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one value per molecule while the molecule is in use.
 *
 * @param <T> the type of the values
 */
public class PaintCache<T extends Cacheable> {

    private final Map<MoleculeGraph, T> cache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * @return the value kept for the molecule, or null
     */
    protected T getMoleculeCache(MoleculeGraph m) {
        return cache.get(m);
    }

    /**
     * Keeps the value for the molecule.
     */
    protected void putMoleculeCache(MoleculeGraph m, T value) {
        cache.put(m, value);
    }
}
