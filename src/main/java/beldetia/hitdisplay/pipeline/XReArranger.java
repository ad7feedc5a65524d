/*
 * Maps each hit index from the standardized target back to the atom order of the unstandardized
 * one, using the new-to-old array stored on the fragment.
 */
package beldetia.hitdisplay.pipeline;

import beldetia.sss.search.SearchHit;

/**
 * SearchHit indexes the standardised of target, and the original onr might have different order  atoms, bonds
 */
public class XReArranger extends AbstractPipelineTransformatorElement {
    @Override
    protected HitFragment process(HitFragment e) {
        e.setSearchHit(rearrangeHitIfNeeded(e.getSearchHit(), e.getStandOrder()));
        return e;
    }

    private static SearchHit rearrangeHitIfNeeded(SearchHit hit, int[] standOrder) {
        int[][] ghit = hit.getGroupHit();
        int[][] ghitForOriginal = new int[ghit.length][];
        for (int y = 0; y < ghit.length; y++) {
            ghitForOriginal[y] = new int[ghit[y].length];
            for (int x = 0; x < ghit[y].length; x++) {
                int g = ghit[y][x];
                // Negative entries are copied unchanged and the others are looked up, e.g.
                // standOrder {2,0,1} turns the row {1,-1,0} into {0,-1,2}.
                if (g < 0) {
                    ghitForOriginal[y][x] = g;
                } else {
                    ghitForOriginal[y][x] = standOrder[g];
                }
            }
        }
        return new SearchHit(ghitForOriginal);
    }
}
