/*
 * Part of the conformer search stand-in (conformers are stand-ins, see the README): structures
 * read from an iterator.
 */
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
