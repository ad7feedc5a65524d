/*
 * Holds the index of one atom and its CIP chirality value, as a bean that Jackson fills through
 * the no-argument constructor and setters.
 */
package com.beldetia.webservices.response;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

public class AtomStereoInfo {
    private int atomIndex = 0;

    private CIPValue chirality = null;

    public AtomStereoInfo() {
        // For Jackson
    }

    /**
     * The arguments come in the reverse of the field order: the chirality value first, then the
     * atom index.
     */
    public AtomStereoInfo(CIPValue stereoValue, int index ) {
        this.chirality = stereoValue;
        this.atomIndex = index;
    }

    public int getAtomIndex() {
        return atomIndex;
    }

    public void setAtomIndex(int atomIndex) {
        this.atomIndex = atomIndex;
    }

    public CIPValue getChirality() {
        return chirality;
    }

    public void setChirality(CIPValue chirality) {
        this.chirality = chirality;
    }
}
