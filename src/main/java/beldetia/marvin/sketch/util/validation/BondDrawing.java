package beldetia.marvin.sketch.util.validation;

import beldetia.struc.MolAtom;
import beldetia.struc.sgroup.SgroupAtom;

/**
 * Tells whether a new bond may be drawn from an atom of the sketch.
 */
public final class BondDrawing {

    /** Atomic number of the lone pair pseudo atom. */
    private static final int LONE_PAIR = 130;
    /** Atomic number of the multicenter pseudo atom. */
    private static final int MULTICENTER = 137;

    private BondDrawing() {
    }

    /**
     * A bond may start from any atom except a lone pair, and a contracted S-group only while it
     * has a free attachment point. A multicenter takes one bond (its coordinate bond).
     */
    public static boolean isAllowedFrom(MolAtom atom) {
        if (atom.getAtno() == LONE_PAIR) {
            return false;
        }
        if (atom.getAtno() == MULTICENTER) {
            return atom.getBondCount() == 0;
        }
        if (atom instanceof SgroupAtom) {
            return ((SgroupAtom) atom).getSgroup().getFreeAttachmentPointCount() > 0;
        }
        return true;
    }
}
