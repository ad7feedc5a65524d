/*
 * Builds double-bond topologies; each keeps the molecule reference and clones it when queried.
 */
package com.beldetia.calculations.topology;

import beldetia.struc.Molecule;

public final class MoleculeTopologies {

    private MoleculeTopologies() {
    }

    public static DoubleBondsTopology doubleBonds(Molecule molecule) {
        return new DoubleBondsTopologyImpl(molecule);
    }
    
}
