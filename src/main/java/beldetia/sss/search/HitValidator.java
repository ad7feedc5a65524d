package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;

/**
 * Checks of hits against query properties that are decided on the whole hit.
 */
final class HitValidator {

    private HitValidator() {
    }

    /**
     * Checks the "substitution count as drawn" (s*) property of a query atom whose match is a
     * region of the target (a homology group): every heavy target atom bordering the region must
     * be matched by a query atom, since the query atom may not have more substituents than drawn.
     *
     * @param querySearchData  the query
     * @param targetSearchData the target
     * @param queryAtomIndex   the query atom
     * @param borderAtoms      the target atoms bordering the region of the query atom
     * @param hit              the group hit
     * @return false if the query atom has the property and a heavy border atom is unmatched
     */
    static boolean checkSAsDrawnQProp(ReadOnlySearchData querySearchData, ReadOnlySearchData targetSearchData,
            int queryAtomIndex, int[] borderAtoms, SearchHit hit) {
        if (!querySearchData.hasSubstitutionCountProperty() || !querySearchData.hasAsDrawnProperty(queryAtomIndex)) {
            return true;
        }
        int[][] groupHit = hit.getGroupHit();
        for (int border : borderAtoms) {
            if (border < 0 || targetSearchData.getAtno(border) == 1) {
                continue;
            }
            boolean matched = false;
            for (int q = 0; q < groupHit.length && !matched; q++) {
                if (groupHit[q] == null) {
                    continue;
                }
                for (int t : groupHit[q]) {
                    if (t == border) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }
}
