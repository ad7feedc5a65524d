package beldetia.hitdisplay.pipeline;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchHitUtils;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

/**
 * The wrapper class which connect the Query, the Target and the Hit in a compact form
 * DTO
 * @see AbstractPipeLineElement
 */
public class HitFragment {

    private Molecule query;
    private Molecule target;
    /**
     * Lazily derived from searchHit on first access and then cached; it is not recomputed if
     * searchHit changes afterwards.
     */
    private int[] extendedHit;
    private SearchHit searchHit;
    private int[] standOrder;
    private HitColoringAndAlignmentOptions displayOptions;
    private Molecule originalTarget;


    public HitFragment(Molecule _query, Molecule _target) {
        this.query = _query;
        this.target = _target;
    }

    public Molecule getQuery() {
        return query;
    }

    public Molecule getTarget() {
        return target;
    }

    public HitColoringAndAlignmentOptions getDisplayOptions() {
        return displayOptions;
    }

    public int[] getExtendedHit() {
        if (extendedHit == null)
            extendedHit = SearchHitUtils.getExtendedSingleHit(searchHit);
        return extendedHit;
    }

    /**
     * returns a full copy of this Fragment,
     * but not the pointer of Target (it is the same, it is not cloned)
     *
     * @return the copy
     */
    public HitFragment semiClone() {
        // Only the fragment object is new; molecules, arrays and options are shared with the copy,
        // so changing one in place affects both.
        HitFragment hf = new HitFragment(query, target);
        hf.extendedHit = extendedHit;
        hf.searchHit = searchHit;
        hf.standOrder = standOrder;
        hf.displayOptions = displayOptions;
        hf.originalTarget = originalTarget;
        return hf;
    }


    public void setQuery(Molecule m) {
        query = m;
    }

    /**
     * For rearrangements of the hit on target;
     * but it must be a clone of the original one;
     */
    public void setSearchHit(SearchHit _searchHit) {
        searchHit = _searchHit;
    }

    public SearchHit getSearchHit() {
        return searchHit;
    }

    public void setStandOrder(int[] _standOrder) {
        standOrder = _standOrder;
    }

    public int[] getStandOrder() {
        return standOrder;
    }

    public void setDisplayOptions(HitColoringAndAlignmentOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    /**
     * Protects the target of the object from further changes by cloning it
     */
    public void protectTarget() {
        target = target.cloneMoleculeWithDocument();
    }

    public Molecule getOriginalTarget() {
        return originalTarget;
    }

    public void setOriginalTarget() {
        // Needs a non-null target; the snapshot has its properties and supergraph markers stripped
        // so copies taken from it start clean.
        this.originalTarget = this.target.cloneMoleculeWithDocument();
        this.originalTarget.clearProperties();
        Supergraph.clearMarkers(this.originalTarget);
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

}
