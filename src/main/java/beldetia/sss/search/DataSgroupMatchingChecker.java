package beldetia.sss.search;

/**
 * Decides whether the data of a query Data Sgroup matches the data of a target Data Sgroup with
 * the same field name.
 */
public interface DataSgroupMatchingChecker {

    /**
     * @param queryData  the data of the query Data Sgroup (may be null)
     * @param targetData the data of the target Data Sgroup (may be null)
     * @return true if the two data match
     */
    boolean isMatching(String queryData, String targetData);

    /**
     * @return true if a query Data Sgroup whose field name the target does not have at all is
     *         accepted
     */
    boolean isMissingTargetFieldAccepted();

    /**
     * @return true if the target Data Sgroups of an atom must be matched by the query ones too
     *         (equality), not only the query ones by the target ones
     */
    boolean isSymmetric();
}
