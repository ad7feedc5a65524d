package beldetia.marvin.modelling.util;

import beldetia.struc.Molecule;

/**
 * A source of structures, one after another.
 */
public interface StructureStream {

    /**
     * @return the next structure, or null at the end
     */
    Molecule nextStructure();
}
