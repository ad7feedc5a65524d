package com.beldetia.calculations.topology;

import java.util.Set;

/**
 * A conjugated system of a molecule: atoms joined by alternating multiple bonds and lone pairs.
 */
public interface ConjugatedSystem {

    /**
     * @return the indexes of the atoms of the system
     */
    Set<Integer> atomIndexes();

    /**
     * @return the number of atoms of the system
     */
    int atomCount();

    /**
     * @return the number of pi electron pairs, -1 if the pi electron count is odd
     */
    int piElectronPairs();
}
