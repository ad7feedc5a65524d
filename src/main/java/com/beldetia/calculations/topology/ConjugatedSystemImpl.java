/*
 * Describes one conjugated system as a set of atom indexes in a shared molecule and counts its pi
 * electron pairs.
 */
package com.beldetia.calculations.topology;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.EnumSet;
import java.util.Set;

class ConjugatedSystemImpl implements ConjugatedSystem {

    private static final System.Logger LOG = System.getLogger(ConjugatedSystemImpl.class.getName());
    
    private final Molecule mol;
    private final Set<Integer> indexes;

    ConjugatedSystemImpl(Molecule mol, Set<Integer> indexes) {
        this.mol = mol;
        this.indexes = indexes;
    }

    @Override
    public Set<Integer> atomIndexes() {
        return indexes;
    }

    @Override
    public int atomCount() {
        return indexes.size();
    }

    @Override
    public int piElectronPairs() {
        // Dearomatizes a clone, so the shared molecule is left unchanged and aromatic bonds appear
        // as single or double bonds for hasBondTypes.
        var m = mol.clone();
        m.dearomatize();
        int piElectronCount = 0;
        for(var index: indexes) {
            // An atom with a double or triple bond adds one electron, and any other atom adds two.
            // For benzene, six atoms each add one, which gives 6 electrons and 3 pairs.
            piElectronCount += hasBondTypes(m.getAtom(index),
                    EnumSet.of(BondType.DOUBLE, BondType.TRIPLE)) ? 1 : 2;
        }
        // An odd total cannot be split into pairs, so it is logged and -1 is returned.
        if((piElectronCount & 1) != 0) {
            if(LOG.isLoggable(System.Logger.Level.ERROR)) {
                LOG.log(System.Logger.Level.ERROR, "Pi electron count must be even: " + piElectronCount);
            }
            return -1;
        }
        return piElectronCount / 2;
    }

    private static boolean hasBondTypes(MolAtom atom, final EnumSet<BondType> types) {
        for(var bond: atom.getBondArray()) {
            if(types.contains(bond.getBondType())) {
                return true;
            }
        }
        return false;
    }
}
