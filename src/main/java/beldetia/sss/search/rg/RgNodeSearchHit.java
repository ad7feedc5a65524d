/*
 * Links a member's base search hit to where its connections land in the target: inner atom
 * indexes, outer atom indexes and connecting bonds, with one slot per connection.
 */
package beldetia.sss.search.rg;

import beldetia.common.util.ArrayTools;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.util.EmptyArrays;

class RgNodeSearchHit {
    /**
     * The shared dummy hit has an empty group hit and two connection slots.
     */
    static final int DUMMY_HIT_CONNECTION_COUNT = 2;
    static final RgNodeSearchHit DUMMY_HIT =
            new RgNodeSearchHit(new SearchHit(EmptyArrays.INT2D), DUMMY_HIT_CONNECTION_COUNT);

    SearchHit searchHit;
    RgMember rgMember;
    int[] innerAtomIndexesInTarget;
    int[] outerAtomIndexesInTarget;
    int[] connectingBondIndexesInTarget;

    RgNodeSearchHit(SearchHit memberBaseHit, int connectionCount) {
        this.searchHit = memberBaseHit;
        // Atom slots start at -2147483645 and bond slots at -1; the constructor leaves rgMember
        // null.
        innerAtomIndexesInTarget = ArrayTools.createArray(connectionCount, -2147483645);
        outerAtomIndexesInTarget = ArrayTools.createArray(connectionCount, -2147483645);
        connectingBondIndexesInTarget = ArrayTools.createArray(connectionCount, -1);
    }
}
