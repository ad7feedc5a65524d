/*
 * Display tool that does no search and returns a clone of the target with the SG_STRUCTURE
 * property and ambiguous aromatic ring markers cleared. Each getNextHit call makes a new clone,
 * and the reported maximum hit count is 1.
 */
package beldetia.hitdisplay;

import beldetia.enumeration.AromUtil;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

/**
 * HitDisplayTool implementation that returns the target without performing a graph search
 */
final class HitDisplayToolNoGraphSearch extends AbstractHitDisplayTool {

    HitDisplayToolNoGraphSearch(Molecule target) {
        // No standardizer is needed here, and searcher stays null.
        super(null);
        this.target = target;
    }

    @Override
    public Molecule getNextHit() throws SearchException {
        //molecules are cloned for document
        final Object sgdata = target.getPropertyObject("SG_STRUCTURE");
        // The SG_STRUCTURE object is detached before cloning so the clone does not carry it. It is
        // put back afterwards, leaving the stored target as it was.
        target.setPropertyObject("SG_STRUCTURE", null);
        Molecule targetForDisplay = target.cloneMoleculeWithDocument();
        if (targetForDisplay != null) {
            clearProperties(targetForDisplay);
        }
        target.setPropertyObject("SG_STRUCTURE", sgdata);
        return targetForDisplay;
    }

    /**
     * Shared static helper that strips the SG_STRUCTURE property and ambiguous aromatic ring
     * markers from a display molecule in place.
     */
    static void clearProperties(Molecule targetForDisplay) {
        targetForDisplay.setPropertyObject("SG_STRUCTURE", null);
        AromUtil.clearAmbigAromRingMarkers(targetForDisplay);
    }

    @Override
    public int getADeprecatedMaxHitCountValue() {
        return 1;
    }
}
