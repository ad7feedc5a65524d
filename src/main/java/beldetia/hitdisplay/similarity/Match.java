/*
 * Holds the result of matching a query against a target: the two original molecules, the molecules
 * that show the matched part, and three arrays of atom indices. All fields are final. The getters
 * return the stored references, so the caller shares the arrays.
 */
package beldetia.hitdisplay.similarity;

import beldetia.struc.Molecule;

public class Match {
    private final Molecule query, target;
    private final Molecule substructureQuery, substructureTarget;
    
    /**
     * The builder decides what each index means. SimilarityMatchCalculator indexes its maps by
     * original query atom. McsMatchCalculator passes the raw standardized hit and indexes its
     * other two maps by atom of the pruned MCS copy.
     */
    private final int[] queryToTargetMap;
    private final int[] matchingToQueryMap;
    private final int[] matchingToTargetMap;
    
    public Match(Molecule query, Molecule target, Molecule subtructureQuery, Molecule substructureTarget, int[] queryToTargetMap, int[] matchingToQueryMap, int[] matchingToTargetMap) {
        this.query = query;
        this.target = target;
        this.substructureQuery = subtructureQuery;
        this.substructureTarget = substructureTarget;
        this.queryToTargetMap = queryToTargetMap;
        this.matchingToQueryMap = matchingToQueryMap;
        this.matchingToTargetMap = matchingToTargetMap;
    }

    public Molecule getQuery() {
        return query;
    }

    public Molecule getTarget() {
        return target;
    }

    public Molecule getSubstructureQuery() {
        return substructureQuery;
    }

    public Molecule getSubstructureTarget() {
        return substructureTarget;
    }
    
    public int[] getQueryToTargetMap() {
        return queryToTargetMap;
    }

    public int[] getMatchingToQueryMap() {
        return matchingToQueryMap;
    }

    public int[] getMatchingToTargetMap() {
        return matchingToTargetMap;
    }
}
