package beldetia.sss.search;

import beldetia.common.util.IntVector;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.molstack.MolStackMapperWrapperForExplicitHydrogens;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.Arrays;

/**
 * Utility methods for working with a {@link SearchHit}.
 * 
 */
public class SearchHitUtils {

    /**
     * Converts the specified hit coordinates to a representation as an array where each query atom
     * has only its first matching target atom index ({@code 0} based).
     * 
     * @param groupHit the hit coordinates represented by a 2-dimensional array; cannot be {@code null}
     * @return the hit coordinates represented by an array; not {@code null}
     * @see SearchHitConverter#convertToSingleHit
     */
    public static int[] convertToSingleHit(int[][] groupHit) {
        return SearchHitConverter.convertToSingleHit(groupHit);
    }

    /**
     * Converts the specified hit coordinates to a representation as 2-dimensional array.
     * 
     * @param hit the hit coordinates represented by an array; cannot be {@code null}
     * @return the hit coordinates represented by a 2-dimensional array; not {@code null}
     * @see SearchHitConverter#convertToGroupHit
     */
    public static int[][] convertToGroupHit(int[] hit) {
        return SearchHitConverter.convertToGroupHit(hit);
    }

    /**
     * Converts the specified hit coordinates to an extended single hit array.
     * <p>
     * The longest row of the group hit determines the number of rounds; in each round one value is added for every query atom.
     * When a row has no more values, its last matching target atom is repeated; if the row is empty, {@code -2147483643} is added.
     * 
     * @param hit object holding the hit coordinates; cannot be {@code null}
     * @return {@code int} array with extended hit coordinates; not {@code null}
     */
    public static int[] getExtendedSingleHit(SearchHit hit) {
        int[][] groupHit = hit.getGroupHit();
        // The longest row sets the number of rounds; all rows empty gives an empty result.
        int maxLen = 0;
        for (int i = 0; i < groupHit.length; i++) {
            maxLen = Math.max(groupHit[i].length, maxLen);
        }
        IntVector hitVector = new IntVector();
        // The result is laid out round by round: rows {1,2},{3} give 1,3,2,3.
        for (int i = 0; i < maxLen; i++) {
            for (int j = 0; j < groupHit.length; j++) {
                int[] row = groupHit[j];
                if (i < row.length) {
                    hitVector.add(row[i]);
                } else if (row.length > 0) {
                    hitVector.add(row[row.length - 1]);
                } else {
                    hitVector.add(-2147483643);
                }
            }
        }
        return hitVector.toArray();
    }

    /**
     * Maps the components of the specified hit coordinates to the specified indices.
     * 
     * <p>
     * For example:
     * 
     * <pre>
     * <code>
     * hitMapping = new int[]{0, 0, 0 ,1}
     * mappedHit = SearchHitUtils.mapHit(new SearchHit(new int[][]{{1,1}, {0}, {}, {}}), hitMapping); //gives {{1,1,0}, {}}
     * </code>
     * </pre>
     * 
     * 
     * @param hit the hit coordinates to map
     * @param indexMapping the components of the hit coordinates are moved to the component with the specified index; mapped indices must be zero based and must not be negative
     * @return a hit object with mapped indices; not {@code null}
     */
    public static SearchHit mapHit(SearchHit hit, int[] indexMapping) {
        // Every index is validated before any output is built, so a negative index throws with
        // nothing produced.
        int maxIndex = -1;
        for (int i = 0; i < indexMapping.length; i++) {
            if (indexMapping[i] < 0) {
                throw new IllegalArgumentException("Negative value is not supported in index mapping");
            }
            maxIndex = Math.max(maxIndex, indexMapping[i]);
        }
        // The result has maxIndex + 1 rows; indices that nothing maps to stay as empty rows.
        IntVector[] newGroupHit = new IntVector[maxIndex + 1];
        for (int i = 0; i < newGroupHit.length; i++) {
            newGroupHit[i] = new IntVector();
        }
        int[][] groupHit = hit.getGroupHit();
        for (int i = 0; i < groupHit.length; i++) {
            for (int j = 0; j < groupHit[i].length; j++) {
                // indexMapping must be at least as long as the hit, or this throws
                // ArrayIndexOutOfBoundsException.
                newGroupHit[indexMapping[i]].add(groupHit[i][j]);
            }
        }
        int[][] convertedGroupHit = new int[newGroupHit.length][];
        for (int i = 0; i < convertedGroupHit.length; i++) {
            convertedGroupHit[i] = newGroupHit[i].toArray();
        }
        return new SearchHit(convertedGroupHit);
    }

    /**
     * Transforms the hit coordinates using the specified query and target mappers.
     * Query atoms without a mapped hit get {@code -2147483645}.
     * 
     * @param hit the hit to transform; cannot be {@code null}
     * @param mq mapper of the query atoms; cannot be {@code null}
     * @param mt mapper of the target atoms; cannot be {@code null}
     * @return the transformed hit coordinates; not {@code null}
     */
    public static SearchHit transformHit(SearchHit hit, MolStackMapper mq, MolStackMapper mt) {
        int[][] origGroupHit = hit.getGroupHit();
        // wraps the target mapper so that explicit hydrogen atoms are handled as well
        MolStackMapperWrapperForExplicitHydrogens m2 = new MolStackMapperWrapperForExplicitHydrogens(mt);
        // The result is sized by the query mapper's target layer, not by the original hit.
        IntVector[] newGroupHitVector = new IntVector[mq.getTargetLayerSize()];
        for (int i = 0; i < origGroupHit.length; i++) {
            // Query atoms the mapper gives -1 are dropped from the result.
            if (mq.getIndex(i) == -1) {
                continue;
            }
            if (newGroupHitVector[mq.getIndex(i)] == null) {
                newGroupHitVector[mq.getIndex(i)] = new IntVector();
            }
            // Several original atoms mapped to one index have all their mapped targets merged into
            // that row.
            newGroupHitVector[mq.getIndex(i)].addAll(m2.getIdx(origGroupHit[i]));
        }
        int[][] newGroupHit = new int[mq.getTargetLayerSize()][];
        for (int i = 0; i < newGroupHit.length; i++) {
            if (newGroupHitVector[i] == null) {
                // Rows nothing mapped to are filled with -2147483645 instead of being left empty.
                newGroupHit[i] = new int[] {-2147483645};
            } else {
                newGroupHit[i] = newGroupHitVector[i].toArray();
            }
        }
        return new SearchHit(newGroupHit);
    }

    /**
     * Removes hits having been generated by R-groups in a SearchHit.
     *
     * @param hit the SearchHit generated by a search query.
     * @param queryMolecule the query molecule used for the search.
     * @return the SearchHit without R-group atoms.
     */
    public static SearchHit removeMappingOfAtomsInRGroup(SearchHit hit, Molecule queryMolecule) {
        if (!(queryMolecule instanceof RgMolecule rgMol) || hit.getGroupHit().length == 0) {
            return hit;
        }

        MolAtom[] atomArray = rgMol.getAtomArray();
        // The hit must hold exactly one row per query atom before R-group rows can be removed.
        if (atomArray.length != hit.getGroupHit().length) {
            throw new IllegalArgumentException("There must be a mapping for every query atom in the hit.");
        }

        int rGroupDefinitionAtomCount = 0;
        for (MolAtom molAtom : atomArray) {
            if (rgMol.getRgroupMemberId(molAtom) != -1) {
                rGroupDefinitionAtomCount++;
            }
        }

        // R-group definition rows are assumed to come last, so only the trailing rows are cut off.
        int[][] newGroupHit = Arrays.copyOf(hit.getGroupHit(), hit.getGroupHit().length - rGroupDefinitionAtomCount);
        return new SearchHit(newGroupHit);
    }
}
