/*
 * Base for calculators that match a query against a target on standardized molecules and translate
 * the hit back to original atom indices. Subclasses supply calculateHit. run turns that result
 * into a Match built on the original molecules, or returns null when there is no hit.
 */
package beldetia.hitdisplay.similarity;

import java.util.Arrays;

abstract class SimilarityMatchCalculator {

    protected final SimilarityStandardizer querySource;
    protected final SimilarityStandardizer targetSource;

    protected SimilarityMatchCalculator(SimilarityStandardizer qs, SimilarityStandardizer ts) {
        this.querySource = qs;
        this.targetSource = ts;
    }

    abstract int[] calculateHit();

    Match run() {
        // Find the hit on standardized mols
        int[] hit = calculateHit();
        if (hit == null) {
            return null;
        } else {
            // queryMap and targetMap mark each matched original atom with its own index and leave
            // every other entry at -1.
            int[] queryMap = new int[querySource.getOrigMol().getAtomCount()];
            int[] targetMap = new int[targetSource.getOrigMol().getAtomCount()];
            Arrays.fill(queryMap, -1);
            Arrays.fill(targetMap, -1);

            // Calculate mapping: standardized --> original
            int[] querySimplifierMapNewOld = querySource.getMapNewOld();
            int[] targetSimplifierMapNewOld = targetSource.getMapNewOld();

            int[] querySimplifierMapOldNew = querySource.getMapOldNew();

            for (int i = 0; i < hit.length; i++) {
                if (hit[i] >= 0) {
                    // For hit {-1, 3}, query newOld {0, 2} and target newOld[3] = 5, this sets
                    // queryMap[2] = 2 and targetMap[5] = 5.
                    queryMap[querySimplifierMapNewOld[i]] = querySimplifierMapNewOld[i];
                    targetMap[targetSimplifierMapNewOld[hit[i]]] = targetSimplifierMapNewOld[hit[i]];
                }
            }

            int[] hitMap = new int[querySource.getOrigMol().getAtomCount()];
            Arrays.fill(hitMap, -1);
            // Pairs each original query atom with its original target atom. The path goes from
            // original to standardized through the query's old-new map, across the hit, then back
            // through the target's new-old map. Atoms dropped by standardization stay -1.
            for (int originalQueryAtomIdx = 0; originalQueryAtomIdx < queryMap.length; originalQueryAtomIdx++) {
                int queryStandardizedIndex = querySimplifierMapOldNew[originalQueryAtomIdx];
                if (queryStandardizedIndex == -1) {
                    continue;
                }
                if (hit[queryStandardizedIndex] >= 0) {
                    int targetStandardizedIndex = hit[queryStandardizedIndex];
                    hitMap[originalQueryAtomIdx] = targetSimplifierMapNewOld[targetStandardizedIndex];
                }
            }
            // Here the original molecules also serve as the substructure query and target.
            return new Match(querySource.getOrigMol(), targetSource.getOrigMol(),
                    querySource.getOrigMol(), targetSource.getOrigMol(),
                    hitMap, queryMap, targetMap);
        }
    }

    SimilarityStandardizer getQuery() {
        return this.querySource;
    }

    SimilarityStandardizer getTarget() {
        return this.targetSource;
    }
}
