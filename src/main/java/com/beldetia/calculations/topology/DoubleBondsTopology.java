package com.beldetia.calculations.topology;

/**
 * Finds conjugated systems of double bonds in a molecule.
 */
public interface DoubleBondsTopology {

    /**
     * Find the largest conjugated system.
     * The largest conjugated system is where the number of atoms is greatest. If there are multiple systems with
     * an equal number of atoms, the first one encountered will be returned.
     * The input molecule should not contain any wild-cards or Markush structures.
     * @return the conjugated system with the most atoms
     */
    ConjugatedSystem findLargestConjugatedSystem();
    
}
