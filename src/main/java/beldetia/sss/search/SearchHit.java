package beldetia.sss.search;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;
import java.util.Objects;

/**
 * A search hit describing a single match.
 * 
 * <p>
 * The hit is stored as a 2-dimensional integer array: the {@code i}th row holds the matching target atom indices of the (0-based) {@code i}th query atom.
 * An empty row means the query atom has no corresponding target atom; in the single hit representation this is given by the value {@code -2147483643}.
 * 
 * <p>
 * A hit can be converted to a different format using the {@link SearchHitConverter} class, see {@link SearchHitConverter#convertToSingleHit} and {@link SearchHitConverter#convertToGroupHit}.
 * 
 */
@PublicApi
public class SearchHit {

    /**
     * One row per query atom; an empty row marks a query atom with no target atom.
     */
    private final int[][] groupHit;

    /**
     * Creates a new {@code SearchHit} instance from the specified hit coordinates represented by an array.
     * 
     * @param singleHit the hit coordinates represented by an array; cannot be {@code null}
     */
    public SearchHit(int[] singleHit) {
        Objects.requireNonNull(singleHit);
        // Each -2147483643 entry becomes an empty row and every other value a one-element row.
        groupHit = SearchHitConverter.convertToGroupHit(singleHit);
    }

    /**
     * Creates a new {@code SearchHit} instance from the specified hit coordinates.
     * 
     * @param groupHit the hit coordinates represented by a 2-dimensional array; cannot be {@code null}
     */
    public SearchHit(int[][] groupHit) {
        Objects.requireNonNull(groupHit);
        // The array is stored as passed in, so later changes made through the caller's reference
        // show in this hit.
        this.groupHit = groupHit;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // deepHashCode hashes row contents, keeping the hash consistent with deepEquals in equals.
        result = prime * result + Arrays.deepHashCode(groupHit);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a plain SearchHit.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SearchHit other = (SearchHit) obj;
        if (!Arrays.deepEquals(groupHit, other.groupHit)) {
            return false;
        }
        return true;
    }

    /**
     * Gets the hit coordinates represented by an array.
     * 
     * @return the hit coordinates represented by an array; not {@code null}
     */
    public int[] getSingleHit() {
        // Only the first target atom of each row is kept; extra target atoms are lost.
        return SearchHitConverter.convertToSingleHit(groupHit);
    }

    /**
     * Gets the hit coordinates represented by a 2-dimensional array.
     * 
     * @return the hit coordinates represented by a 2-dimensional array; not {@code null}
     */
    public int[][] getGroupHit() {
        // The internal array is returned directly, so changes to it alter this hit and its hash.
        return groupHit;
    }

    /**
     * Returns the string representation of the search hit enclosed in square brackets. In case of multiple target indices of a query atom, they are
     * separated with a comma and enclosed with curly brackets.
     * 
     * @return the string representation of the search hit; not {@code null}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        SearchHitPrinter.printSearchHit(sb, this);
        return sb.toString();
    }

}
