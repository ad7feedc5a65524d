package beldetia.core.calculations.valencecheck;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Valence collection backed by a hash map keeping the insertion order.
 * @param <AtomReference> type of the atom containers.
 */
class HashMapValenceCollection<AtomReference> extends LinkedHashMap<AtomReference, Valence>
        implements ValenceCollection<AtomReference> {
    private static final long serialVersionUID = 1L;

    HashMapValenceCollection(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    void addValence(AtomReference atom, Valence valence) {
        put(atom, valence);
    }

    @Override
    public Valence getValence(AtomReference atom) {
        return get(atom);
    }

    @Override
    public Collection<AtomReference> getContainedAtoms() {
        return keySet();
    }
}
