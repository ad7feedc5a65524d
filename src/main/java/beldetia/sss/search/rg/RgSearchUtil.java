package beldetia.sss.search.rg;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the R-group search.
 */
public final class RgSearchUtil {

    private RgSearchUtil() {
    }

    /**
     * A group hit is new if no earlier hit maps every query atom to the same set of target atoms
     * (the order of the target atoms within a group does not count).
     *
     * @param hits     the earlier group hits
     * @param groupHit the group hit to check
     * @return true if groupHit differs from all earlier hits
     */
    public static boolean isNewHit(List<int[][]> hits, int[][] groupHit) {
        int[][] sorted = sortedCopy(groupHit);
        for (int[][] hit : hits) {
            if (Arrays.deepEquals(sortedCopy(hit), sorted)) {
                return false;
            }
        }
        return true;
    }

    private static int[][] sortedCopy(int[][] groupHit) {
        int[][] copy = new int[groupHit.length][];
        for (int i = 0; i < groupHit.length; i++) {
            copy[i] = groupHit[i] == null ? null : groupHit[i].clone();
            if (copy[i] != null) {
                Arrays.sort(copy[i]);
            }
        }
        return copy;
    }

    /**
     * Checks an R-group occurrence condition such as "&gt;0", "&lt;3", "1", "1-3" or a comma
     * separated list of these; an empty or null condition holds for any count.
     *
     * @param occurrence the condition
     * @param count      the number of R atoms of the R-group that are substituted
     * @return true if the count satisfies the condition
     */
    static boolean isOccurrenceSatisfied(String occurrence, int count) {
        if (occurrence == null || occurrence.isBlank()) {
            return true;
        }
        for (String part : occurrence.split(",")) {
            String p = part.trim();
            try {
                if (p.startsWith(">")) {
                    if (count > Integer.parseInt(p.substring(1).trim())) {
                        return true;
                    }
                } else if (p.startsWith("<")) {
                    if (count < Integer.parseInt(p.substring(1).trim())) {
                        return true;
                    }
                } else if (p.indexOf('-') > 0) {
                    int dash = p.indexOf('-');
                    int from = Integer.parseInt(p.substring(0, dash).trim());
                    int to = Integer.parseInt(p.substring(dash + 1).trim());
                    if (count >= from && count <= to) {
                        return true;
                    }
                } else if (!p.isEmpty() && count == Integer.parseInt(p)) {
                    return true;
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid R-group occurrence: " + occurrence, e);
            }
        }
        return false;
    }
}
