package beldetia.util;

import beldetia.struc.Molecule;

/**
 * Decides whether a generated molecule is kept.
 */
public interface MolFilter {

    /**
     * @param mol the molecule to test
     * @return true if the molecule is kept
     */
    boolean accept(Molecule mol);
}
