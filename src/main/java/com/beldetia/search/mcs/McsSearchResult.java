package com.beldetia.search.mcs;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.mcs.util.McsSearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@PublicApi
public final class McsSearchResult {

    private final Molecule targetMol;

    private final int aCount;

    private final int bCount;

    private final int fCount;

    private final int[] aMap;

    private final int[] bMap;

    private final int[] aRevMap;

    private final int[] bRevMap;

    /**
     * The constructor of McsSearchResult.
     *
     * @param target (mandatory)
     * @param atomMap mapping from query to target atoms; unmapped values are expected
     *     to be -1; the order of array elements are determined by the order of query atoms
     * @param bondMap mapping from query to target bonds; unmapped values are expected
     *     to be -1; the order of array elements are determined by the order of query bonds
     * @param fragmentCount if the value is not known in advance then:
     *     - use value 0 if bondMap contains only -1 value elements
     *     - use value 1 otherwise
     *
     */
    public McsSearchResult(
        Molecule target,
        int[] atomMap,
        int[] bondMap,
        int fragmentCount
    ) {
        targetMol = target;
        // The maps are copied in and copied again by each getter, so neither the caller's arrays
        // nor returned arrays can change this result.
        aMap = atomMap.clone();
        bMap = bondMap.clone();
        // A mapped value must be a valid target index, or this throws; if two query items map to
        // the same target item, the later query index wins.
        aRevMap = computeReverseMapping(aMap, target.getAtomCount());
        bRevMap = computeReverseMapping(bMap, target.getBondCount());
        aCount = countNonNegativeValues(aMap);
        bCount = countNonNegativeValues(bMap);
        // Taken as given and not checked against the bond map, unlike the atom and bond counts,
        // which are derived here.
        fCount = fragmentCount;
    }

    /**
     * Builds the inverse of a query-to-target map, sized to the target; every target index with no
     * query partner stays -1.
     */
    private static int[] computeReverseMapping(int[] map, int revMapSize) {
        int[] revMap = new int[revMapSize];
        Arrays.fill(revMap, -1);
        for (int i = 0; i < map.length; i++) {
            // Any negative value counts as unmapped, not only -1.
            if (map[i] > -1) {
                revMap[map[i]] = i;
            }
        }
        return revMap;
    }

    private static int countNonNegativeValues(int[] array) {
        int count = 0;
        for (int value : array) {
            if (value >= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true if target structure does not contain any bond matching to query structure.
     *
     * @return true if the result is an empty subgraph
     */
    public boolean isEmpty() {
        // Looks only at bonds, so a result with matched atoms but no matched bond is still empty.
        return bCount == 0;
    }

    /**
     * Return the number of matched atoms.
     *
     * @return atom count of the MCS
     */
    public int getAtomCount() {
        return aCount;
    }

    /**
     * Return the number of matched bonds.
     *
     * @return bond count of the MCS
     */
    public int getBondCount() {
        return bCount;
    }

    /**
     * Return the number of disconnected fragments.
     *
     * @return fragment count
     */
    public int getFragmentCount() {
        return fCount;
    }

    /**
     * Return mapping of query atom set to target atom set.
     * The array values are target indexes; negative values means
     * an unmapped query atom.
     *
     * @return atom mapping of the MCS
     */
    public int[] getAtomMapping() {
        return aMap.clone();
    }

    /**
     * Return mapping of target atom set to query atom set.
     * The array values are query indexes; negative values means
     * an unmapped target atom.
     *
     * @return atom mapping of the MCS reversed from query to target
     */
    public int[] getAtomReverseMapping() {
        return aRevMap.clone();
    }

    /**
     * Return mapping of query bond set to target bond set.
     * The array values are target indexes; negative values means
     * an unmapped query bond.
     *
     * @return bond mapping of the MCS
     */
    public int[] getBondMapping() {
        return bMap.clone();
    }

    /**
     * Return mapping of target bond set to query bond set.
     * The array values are query indexes; negative values means
     * an unmapped target bond.
     *
     * @return bond mapping of the MCS reversed from query to target
     */
    public int[] getBondReverseMapping() {
        return bRevMap.clone();
    }

    /**
     * Walks the reverse map in target order, so query indexes come out ordered by their target
     * partner, not by query index.
     */
    public List<Integer> getMatchedQueryAtoms() {
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < aRevMap.length; ++i) {
            if (aRevMap[i] > -1) {
                res.add(aRevMap[i]);
            }
        }
        return res;
    }

    public List<Integer> getMatchedQueryBonds() {
        List<Integer> res = new ArrayList<>();
        for (int j = 0; j < bRevMap.length; ++j) {
            if (bRevMap[j] > -1) {
                res.add(bRevMap[j]);
            }
        }
        return res;
    }

    /**
     * Indexes come out in ascending target order.
     */
    public List<Integer> getMatchedTargetAtoms() {
        List<Integer> res = new ArrayList<>();
        for (int i = 0; i < aRevMap.length; ++i) {
            if (aRevMap[i] > -1) {
                res.add(i);
            }
        }
        return res;
    }

    public List<Integer> getMatchedTargetBonds() {
        List<Integer> res = new ArrayList<>();
        for (int j = 0; j < bRevMap.length; ++j) {
            if (bRevMap[j] > -1) {
                res.add(j);
            }
        }
        return res;
    }

    /**
     * Creates a molecule from the matched substructure of the target.
     *
     * @return molecule built from the matched part of the target
     */
    public Molecule getAsMolecule() {
        return McsSearchUtil.getMatchingSubstructure(targetMol, aRevMap, bRevMap);
    }

    /**
     * In contrast to the Jaccard index (or Tanimoto index), the MCS similarity
     * is always computed with the number of edges (bonds). The MCS similarity
     * of two graphs is the bond count of the MCS divided by the bond count of
     * the union graph. This value is 0 if the union graph has no bonds.
     *
     * @return the MCS similarity of the two molecules
     */
    public float getSimilarity() {
        // Union of both bond sets: query bonds plus target bonds minus the common ones; for
        // example 10 query bonds, 12 target bonds and 8 matched give 8 / 14, about 0.571.
        int union = bMap.length + targetMol.getBondCount() - bCount;
        // Both molecules bondless makes the union 0; returning 0 avoids a division by zero.
        if (union == 0) {
            return 0;
        }
        return (float) bCount / union;
    }

    /**
     * Chemical distance is the complement of the MCS similarity. The formula is
     * {@code 1 - commonBondCount / unionBondCount}
     *
     * @return the MCS based chemical distance of the two molecules
     * @see #getSimilarity()
     */
    public float getDissimilarity() {
        return 1 - getSimilarity();
    }
}
