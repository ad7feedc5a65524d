package com.beldetia.util.rgmol;

import beldetia.struc.Molecule;

/**
 * One part of an R-group molecule: its root structure or one member (definition) of an R-group.
 */
public final class RgMolPart {

    private final Molecule mol;
    private final int rgroupIndex;
    private final int memberIndex;

    RgMolPart(Molecule mol, int rgroupIndex, int memberIndex) {
        this.mol = mol;
        this.rgroupIndex = rgroupIndex;
        this.memberIndex = memberIndex;
    }

    /**
     * Returns the structure of this part.
     *
     * @return the root or the R-group member
     */
    public Molecule getMol() {
        return mol;
    }

    /**
     * Tells whether this part is the root structure.
     *
     * @return true for the root, false for an R-group member
     */
    public boolean isRoot() {
        return rgroupIndex < 0;
    }

    /**
     * Returns the index of the R-group of this part.
     *
     * @return the R-group index, -1 for the root
     */
    public int getRgroupIndex() {
        return rgroupIndex;
    }

    /**
     * Returns the index of this part among the members of its R-group.
     *
     * @return the member index, -1 for the root
     */
    public int getMemberIndex() {
        return memberIndex;
    }
}
