package beldetia.util.iterator;

import beldetia.struc.Molecule;

import java.util.Iterator;

/**
 * Iterates over molecules, for example over the molecules read by an importer.
 */
public interface MoleculeIterator extends Iterator<Molecule> {

    /**
     * Estimates the part of the input read so far.
     *
     * @return a number between 0 and 1
     */
    double estimateProgress();
}
