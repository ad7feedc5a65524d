/*
 * Part of the conformer search stand-in (conformers are stand-ins, see the README): a source of
 * structures to choose conformations from.
 */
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
