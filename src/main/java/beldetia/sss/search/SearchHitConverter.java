package beldetia.sss.search;

/**
 * This class converts hit coordinates from one format to another.
 */
public class SearchHitConverter {

    /**
     * Converts the specified hit coordinates to a representation as an array where each query atom
     * has only its first matching target atom index ({@code 0} based).
     * 
     * @param groupHit the hit coordinates represented by a 2-dimensional array; cannot be {@code null}
     * @return the hit coordinates represented by an array; not {@code null}
     */
    public static int[] convertToSingleHit(int[][] groupHit) {
        int[] hit = new int[groupHit.length];
        for (int i = 0; i < groupHit.length; i++) {
            // An empty row becomes the marker -2147483643, so convertToGroupHit restores it as an
            // empty row.
            hit[i] = groupHit[i].length > 0 ? groupHit[i][0] : -2147483643;
        }
        return hit;
    }

    /**
     * Converts the specified hit coordinates to a representation as a 2-dimensional array.
     * 
     * @param hit the hit coordinates represented by an array; cannot be {@code null}
     * @return the hit coordinates represented by a 2-dimensional array; not {@code null}
     */
    public static int[][] convertToGroupHit(int[] hit) {
        int[][] groupHit = new int[hit.length][];
        for (int i = 0; i < hit.length; i++) {
            // Each value becomes a one-element row; the -2147483643 marker becomes an empty row.
            groupHit[i] = hit[i] != -2147483643 ? new int[] { hit[i] } : new int[0];
        }
        return groupHit;
    }

}
