/*
 * Compares two superatom S-groups and returns text describing the first difference found, or null
 * when none is found. compareAttributes checks the expansion state first, then the base S-group
 * attributes from the superclass, then the attachment points. Three flags, set through the public
 * switches, can skip the whole attachment check or just its atom-index or crossing-bond part.
 */
package beldetia.core.util.differ;

import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.List;

/**
 * This {@link Differ} implementation compares {@link SuperatomSgroup} objects: their expansion state,
 * the basic S-group attributes and, unless ignored, their attachment points.
 */
public class SuperatomSgroupDiffer extends BasicSgroupDiffer {

    /**
     * When set, compareAttributes skips attachment points entirely, so the atom-index and
     * crossing-bond flags then have no effect.
     */
    private boolean ignoreAttachAtoms = false;
    private boolean ignoreAttachAtomIndices = false;
    private boolean ignoreCrossingBondIndices = false;

    protected String compareExpansionState(SuperatomSgroup sgroup1, SuperatomSgroup sgroup2) {
        if (sgroup1.isExpanded() != sgroup2.isExpanded()) {
            return DifferUtils.getAttributeDifferenceString("superatom S-group expansion state",
                    sgroup1.isExpanded(), sgroup2.isExpanded());
        }
        return null;
    }

    /**
     * Pairs attachment points by list position, so the same points in a different order count as a
     * difference. A count mismatch is reported before any pair is examined. For each pair the
     * checks run in turn: order, then the attachment atom's index, then the crossing bond.
     */
    protected String compareAttachAtoms(SuperatomSgroup sgroup1, SuperatomSgroup sgroup2) {
        List<AttachmentPoint> ap1 = sgroup1.getAttachmentPoints();
        List<AttachmentPoint> ap2 = sgroup2.getAttachmentPoints();
        if (ap1.size() != ap2.size()) {
            return DifferUtils.getAttributeDifferenceString("attachment point count", ap1.size(), ap2.size());
        }
        for (int i = 0; i < ap1.size(); ++i) {
            AttachmentPoint ap = ap1.get(i);
            AttachmentPoint otherAp = ap2.get(i);
            if (ap.getOrder() != otherAp.getOrder()) {
                return DifferUtils.getAttributeDifferenceString("attachment point order at index " + i,
                        ap.getOrder(), otherAp.getOrder());
            }
            // Each index comes from that side's own S-group, so equal atoms sitting at different
            // positions in their S-groups are reported as different.
            if (!ignoreAttachAtomIndices && (sgroup1.indexOf(ap.getAtom()) != sgroup2.indexOf(otherAp.getAtom()))) {
                return DifferUtils.getAttributeDifferenceString("attachment atom at index " + i,
                        sgroup1.indexOf(ap.getAtom()), sgroup2.indexOf(otherAp.getAtom()));
            }
            if (!ignoreCrossingBondIndices) {
                String result = compareCrossingBonds(sgroup1, sgroup2, ap, otherAp);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private String compareCrossingBonds(SuperatomSgroup sgroup1, SuperatomSgroup sgroup2,
                                        AttachmentPoint ap, AttachmentPoint otherAp) {
        Molecule mol1 = sgroup1.getParentMolecule();
        Molecule mol2 = sgroup2.getParentMolecule();
        String result = null;
        // The XOR is true when exactly one side has a crossing bond; if neither has one, nothing
        // is reported. Bond indices are looked up in the parent molecules, not in the S-groups.
        if ((ap.getBond() == null) ^ (otherAp.getBond() == null)) {
            result = DifferUtils.getAttributeDifferenceString(
                    "crossing bond on attachment order " + ap.getOrder(), ap, otherAp);
        } else if (ap.getBond() != null && otherAp.getBond() != null
                && (mol1.indexOf(ap.getBond()) != mol2.indexOf(otherAp.getBond()))) {
            result = DifferUtils.getAttributeDifferenceString(
                    "crossing bond index on attachment order " + ap.getOrder(),
                    mol1.indexOf(ap.getBond()), mol2.indexOf(otherAp.getBond()));
        }
        return result;
    }

    public void ignoreAttachAtoms(boolean ignoreState) {
        ignoreAttachAtoms = ignoreState;
    }

    public void ignoreAttachAtomIndices(boolean ignoreState) {
        ignoreAttachAtomIndices = ignoreState;
    }

    public void ignoreCrossingBondIndices(boolean ignoreState) {
        ignoreCrossingBondIndices = ignoreState;
    }

    /**
     * The first non-null text wins, so an expansion-state mismatch hides any base-attribute or
     * attachment difference.
     */
    String compareAttributes(SuperatomSgroup sgroup1, SuperatomSgroup sgroup2) {
        String difference = compareExpansionState(sgroup1, sgroup2);
        if (difference != null) return difference;
        difference = super.compareAttributes(sgroup1, sgroup2);
        if (difference != null) return difference;
        if (!ignoreAttachAtoms) {
            difference = compareAttachAtoms(sgroup1, sgroup2);
            if (difference != null) return difference;
        }
        return null;
    }
}
