package beldetia.sss.search.bracket;

/**
 * Index bookkeeping of one polymer transformation: maps atom indexes of the transformed structure
 * (star atoms and, without end group matching, end groups removed) back to the original
 * structure.
 */
class PolymerizationUtil {

    private final PolymerData data;

    PolymerizationUtil(PolymerData data) {
        this.data = data;
    }

    /**
     * @param transformedIndexes atom indexes of the transformed structure; negative values stand
     *                           for no atom
     * @return the original atom indexes, negative values kept
     */
    int[] restore(int[] transformedIndexes) {
        int[] result = new int[transformedIndexes.length];
        for (int i = 0; i < transformedIndexes.length; i++) {
            int t = transformedIndexes[i];
            result[i] = t >= 0 && t < data.tr2Or.length ? data.tr2Or[t] : t;
        }
        return result;
    }
}
