package beldetia.sss.search.bracket;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.BracketComparator;
import beldetia.sss.search.SearchOptions;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * Prepares polymer query and target structures for the search: star atoms of the brackets are
 * removed, repeating units with two crossing bonds are closed to rings so that shifted phases of
 * the unit match, and without end group matching the end groups are removed. Hits on the
 * transformed structures are mapped back to the original query and target.
 */
public class PolymerMatcher {

    private final PolymerData queryData = new PolymerData();
    private final PolymerData targetData = new PolymerData();
    private SearchOptions searchOptions;
    private BracketComparator comparator;

    public void setSearchOptions(SearchOptions searchOptions) {
        this.searchOptions = searchOptions;
        queryData.unInitialize();
        targetData.unInitialize();
    }

    public void setComparator(BracketComparator comparator) {
        this.comparator = comparator;
    }

    public BracketComparator getComparator() {
        return comparator;
    }

    public void setQuery(Molecule query) {
        setMolecule(queryData, query);
    }

    public void setTarget(Molecule target) {
        setMolecule(targetData, target);
    }

    private void setMolecule(PolymerData data, Molecule mol) {
        data.unInitialize();
        data.origMolecule = mol;
        data.molecule = null;
    }

    /**
     * Transforms the query or the target set last.
     *
     * @param isQuery true for the query, false for the target
     * @return the transformed structure (a copy; the original is not changed)
     */
    public Molecule transform(boolean isQuery) {
        PolymerData data = isQuery ? queryData : targetData;
        data.molecule = data.origMolecule.clone();
        data.sOpts = searchOptions;
        data.pu = new PolymerizationUtil(data);
        data.init();
        data.isInitialized = true;
        return data.molecule;
    }

    /**
     * @param transformedTargetIndexes a hit of the transformed structures: the target atom index
     *                                 of each atom of the transformed query
     * @return the hit in the original query's atom order with original target indexes (negative
     *         values kept); removed query atoms (star atoms, end groups) take no part in it
     */
    public int[] restoreHitIndexes(int[] transformedTargetIndexes) {
        int[] target = targetData.pu.restore(transformedTargetIndexes);
        int[] hit = new int[queryData.or2Tr.length];
        for (int q = 0; q < hit.length; q++) {
            hit[q] = queryData.or2Tr[q] >= 0 ? target[queryData.or2Tr[q]] : SearchConstants.HIT_UNMAPABLE;
        }
        return hit;
    }

    public int[] getQueryOriginalToTransformed() {
        return queryData.or2Tr;
    }

    public int[] getQueryTransformedToOriginal() {
        return queryData.tr2Or;
    }

    public int[] getTargetOriginalToTransformed() {
        return targetData.or2Tr;
    }

    public int[] getTargetTransformedToOriginal() {
        return targetData.tr2Or;
    }

    /**
     * A parent polymer is a polymer S-group that holds other polymer S-groups (for example a
     * copolymer of its units): the neighbours of its atoms outside the inner units are units
     * again, not end groups.
     *
     * @param sg the S-group
     * @return true if sg is a polymer S-group with a polymer child S-group
     */
    public static boolean isParentPolymer(Sgroup sg) {
        if (sg == null || !PolymerUtil.isPolymerSgroup(sg)) {
            return false;
        }
        for (Sgroup child : sg.getChildSgroups()) {
            if (PolymerUtil.isPolymerSgroup(child)) {
                return true;
            }
        }
        return false;
    }
}
