package beldetia.marvin.modelling.util;

import beldetia.struc.Molecule;

import java.util.Iterator;

/**
 * A structure stream over an iterator.
 */
public class StructureStreamAdapter implements StructureStream {

    private final Iterator<Molecule> iterator;

    public StructureStreamAdapter(Iterator<Molecule> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Molecule nextStructure() {
        return iterator.hasNext() ? iterator.next() : null;
    }
}
