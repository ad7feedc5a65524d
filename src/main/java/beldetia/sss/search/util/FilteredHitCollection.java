/*
 * Collects search hits and drops duplicates; two hits count as the same when their integer
 * representations are equal. When order matters the representation is the extended single hit.
 * Otherwise it is the sorted, deduplicated set of all indices in the group hit, so permutations of
 * the same atoms collapse into one. hits keeps insertion order, and hitReprSet holds the key of
 * each kept hit.
 */
package beldetia.sss.search.util;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchHitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilteredHitCollection {
    private final boolean orderSensitive;
    private final List<SearchHit> hits = new ArrayList<>();
    private final Set<IntVector> hitReprSet = new HashSet<>();

    public FilteredHitCollection(boolean orderSensitive) {
        this.orderSensitive = orderSensitive;
    }

    public boolean contains(SearchHit hit) {
        IntVector hitRepr = getRawHitRepresentationForFiltering(hit);
        return hitReprSet.contains(hitRepr);
    }

    public boolean add(SearchHit hit) {
        IntVector hitRepr = getRawHitRepresentationForFiltering(hit);
        // Only the first hit with a given representation is kept; later ones return false and
        // leave the list unchanged.
        if (hitReprSet.add(hitRepr)) {
            hits.add(hit);
            return true;
        }
        return false;
    }

    public void clear() {
        hits.clear();
        hitReprSet.clear();
    }

    /**
     * Returns the live internal list, which clear also empties.
     */
    public List<SearchHit> getSearchHits() {
        return hits;
    }

    /**
     * Unordered example: group hit [[3,1],[1,2]] concatenates to [3,1,1,2], sorts to [1,1,2,3] and
     * yields [1,2,3].
     */
    private IntVector getRawHitRepresentationForFiltering(SearchHit searchHit) {
        if (orderSensitive) {
            return new IntVector(
                    SearchHitUtils.getExtendedSingleHit(searchHit)
            );
        } else {
            int[] concat = ArrayTools.concat(searchHit.getGroupHit());
            if (concat.length > 0) {
                Arrays.sort(concat);
                IntVector uniqueVector = new IntVector();
                uniqueVector.add(concat[0]);
                for (int i = 1; i < concat.length; i++) {
                    if (concat[i] != concat[i - 1]) {
                        uniqueVector.add(concat[i]);
                    }
                }
                return uniqueVector;
            } else {
                return new IntVector(0);
            }
        }
    }
}
