package com.beldetia.util.rgmol;

import beldetia.struc.RgMolecule;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the parts of an R-group molecule: first the root, then the members of each
 * R-group in R-group and member order.
 */
public final class RgMolPartIterator implements Iterator<RgMolPart> {

    private final RgMolecule rgMol;
    /** R-group index of the next part, -1 for the root */
    private int rgroupIndex = -1;
    /** member index of the next part within its R-group */
    private int memberIndex = 0;

    public RgMolPartIterator(RgMolecule rgMol) {
        this.rgMol = rgMol;
    }

    @Override
    public boolean hasNext() {
        if (rgroupIndex < 0) {
            return true;
        }
        skipEmptyRgroups();
        return rgroupIndex < rgMol.getRgroupCount();
    }

    @Override
    public RgMolPart next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (rgroupIndex < 0) {
            rgroupIndex = 0;
            return new RgMolPart(rgMol.getRoot(), -1, -1);
        }
        RgMolPart part = new RgMolPart(rgMol.getRgroupMember(rgroupIndex, memberIndex), rgroupIndex, memberIndex);
        memberIndex++;
        return part;
    }

    private void skipEmptyRgroups() {
        while (rgroupIndex < rgMol.getRgroupCount() && memberIndex >= rgMol.getRgroupMemberCount(rgroupIndex)) {
            rgroupIndex++;
            memberIndex = 0;
        }
    }
}
