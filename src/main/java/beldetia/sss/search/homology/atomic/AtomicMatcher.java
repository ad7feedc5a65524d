/*
 * Base for homology groups made of one atom each: every mappable atom on the searched side
 * (!isQuery) becomes its own critical part, nothing is expanded, and border atoms are the critical
 * atom paired with each of its neighbours.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.common.util.IntVector;
import beldetia.sss.search.HomologySGSearch;
import beldetia.sss.search.homology.HomologyMatcher;
import beldetia.sss.search.homology.PreprocessedHomologyMatcher;

abstract class AtomicMatcher extends PreprocessedHomologyMatcher {

    // Ctor

    protected AtomicMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        neighboringCritical = false;
        ligandOnOptional = false;
    }

    // Protected

    @Override
    protected void findCriticals() {
        // Each mappable atom becomes its own critical part.
        final IntVector atoms = new IntVector();
        for (int i = 0; i < homologySGSearch.getAtomCount(!isQuery); i++) {
            if (isHgMappable(i)) {
                atoms.add(i);
            }
        }
        // One row of length one per atom, e.g. mappable atoms 3 and 8 give {{3},{8}}.
        criticalParts = new int[atoms.size()][1];
        for (int i = 0; i < criticalParts.length; i++) {
            criticalParts[i][0] = atoms.get(i);
        }
    }

    /**
     * Nothing to expand, since a critical part is already the whole single-atom match.
     */
    @Override
    protected void expandCritical(final int i) {}

    // Overrides

    @Override
    public void add(final int q) {
        super.add(q);
        // Text notes are checked at the FINAL stage right after adding; if they fail, the atom's
        // mapping is cleared again.
        if (!super.checkTextNotes(getCritical(q), HomologyMatcher.PropertyCheckingStage.FINAL, this)) {
            clearHGMap(q);
        }
    }

    // Public

    @Override
    public int[][] getPossibleBorderAtoms(final int critInd) {
        // Null is returned when the index is out of range, the part is empty or its atom is no
        // longer mappable.
        if (criticalParts != null && criticalParts.length > critInd && criticalParts[critInd].length != 0 && isHgMappable(criticalParts[critInd][0])) {
            final int critAtom = criticalParts[critInd][0];
            final int[] neighbors = homologySGSearch.getNeighbors(critAtom, !isQuery);
            // Row 0 repeats the critical atom and row 1 holds its neighbours, e.g. atom 5 with
            // neighbours 2 and 7 gives {{5,5},{2,7}}.
            final int[][] ret = new int[2][neighbors.length];
            for (int i = 0; i < neighbors.length; i++) {
                ret[0][i] = critAtom;
                ret[1][i] = neighbors[i];
            }
            return ret;
        }
        return null;
    }
}
