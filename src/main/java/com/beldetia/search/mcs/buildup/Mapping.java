/*
 * Holds one partial bond-to-bond mapping from a query molecule (mol1) to a target molecule (mol2)
 * as a list of bond index pairs, along with running scores. The first constructor builds distance
 * matrices and ECFP-style match scores once; the copy constructor shares them and copies only the
 * pair list and scores, so the search can branch cheaply. Callers test a candidate with canAddPair
 * or canSwapPair before calling addPair or swapPair. Mappings sort by getSelectionScore, lowest
 * first, and toArray turns the result into a per-query-bond target index array.
 */
package com.beldetia.search.mcs.buildup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.mcs.util.BondGraphUtil;
import com.beldetia.search.vf2.Vf2Matcher;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Mapping state.
 */
final class Mapping implements Comparable<Mapping> {

    /**
     * topologyScore counts a pair only when the shorter of its two bond distances is below this
     * value.
     */
    private static final int TOPOLOGICAL_DISTANCE = 4;

    private static final int INF = Integer.MAX_VALUE;

    /**
     * Running totals of neighborScore, extendedConnectivityScore and topologyScore over all pairs.
     * Only the first two feed the selection score.
     */
    private int dNeighbor;

    private int dEc;

    private int dTopology;

    private final Molecule mol1;

    private final Molecule mol2;

    private final Vf2Matcher matcher;

    private final BuildupMcs mcs;

    /**
     * Bond-to-bond distances, with INF for unreachable bonds. A value of 1 is treated as two
     * adjacent bonds.
     */
    private final int[][] firstDistanceMatrix;

    private final int[][] secondDistanceMatrix;

    private final int[][] ecfpScore;

    private final List<MappedPair> pairs;

    Mapping(Molecule qMol, Molecule tMol, Vf2Matcher m, BuildupMcs mcs) {
        matcher = m;
        mol1 = qMol;
        mol2 = tMol;
        this.mcs = mcs;
        // These are built once, in the template mapping. Copies reuse the same arrays.
        firstDistanceMatrix = BondGraphUtil.getDistanceMatrix(mol1, INF);
        secondDistanceMatrix = BondGraphUtil.getDistanceMatrix(mol2, INF);
        ecfpScore = calculateEcfpScore(mol1, mol2, matcher);
        pairs = new LinkedList<>();
    }

    Mapping(Mapping copy) {
        dNeighbor = copy.dNeighbor;
        dEc = copy.dEc;
        dTopology = copy.dTopology;
        matcher = copy.matcher;
        mol1 = copy.mol1;
        mol2 = copy.mol2;
        mcs = copy.mcs;
        firstDistanceMatrix = copy.firstDistanceMatrix;
        secondDistanceMatrix = copy.secondDistanceMatrix;
        ecfpScore = copy.ecfpScore;
        // A new list is needed so that extending or swapping in a copy leaves the source mapping
        // unchanged.
        pairs = new LinkedList<>(copy.pairs);
    }

    public void addPair(MappedPair newPair) {
        // Scores are computed before the pair is added, so topologyScore compares it only against
        // the earlier pairs.
        dNeighbor += neighborScore(newPair);
        dEc += extendedConnectivityScore(newPair);
        dTopology += topologyScore(newPair);
        pairs.add(newPair);
    }

    /**
     * canAddPair does not check for reuse of a bond. BuildupMcs checks that separately with
     * contains.
     */
    public boolean canAddPair(MappedPair newPair) {
        for (MappedPair pair : pairs) {
            if (!compatible(newPair, pair)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A swap is allowed only when exactly one existing pair conflicts. A conflict is either
     * incompatibility or sharing the query or target bond. Example: with pairs (0,0) and (1,1),
     * the new pair (0,2) conflicts only with (0,0), provided it is compatible with (1,1).
     */
    public boolean canSwapPair(MappedPair newPair) {
        int conflicts = 0;
        for (MappedPair pair : pairs) {
            if (!compatible(newPair, pair)) {
                conflicts++;
            } else if (newPair.first() == pair.first() || newPair.second() == pair.second()) {
                conflicts++;
            }
        }
        return conflicts == 1;
    }

    /**
     * Precondition: canSwapPair returned true. Without a conflict, index reaches the list size and
     * the set call fails.
     */
    public void swapPair(MappedPair newPair) {
        MappedPair oldPair = newPair;
        int index = 0;
        for (MappedPair pair : pairs) {
            if (!compatible(newPair, pair) || newPair.first() == pair.first() || newPair.second() == pair.second()) {
                oldPair = pair;
                break;
            }
            index++;
        }
        dNeighbor -= neighborScore(oldPair);
        dEc -= extendedConnectivityScore(oldPair);
        dTopology -= topologyScore(oldPair);
        dNeighbor += neighborScore(newPair);
        dEc += extendedConnectivityScore(newPair);
        dTopology += topologyScore(newPair);
        pairs.set(index, newPair);
    }

    /**
     * Adjacency must agree in both molecules. Adjacent in one and not the other is rejected. When
     * both are adjacent, the shared atoms and the two far atoms must each match. Pairs that are
     * non-adjacent in both are accepted.
     */
    private boolean compatible(MappedPair newPair, MappedPair oldPair) {
        if (
            firstDistanceMatrix[oldPair.first()][newPair.first()] == 1
                || secondDistanceMatrix[oldPair.second()][newPair.second()] == 1)
        {
            if (
                firstDistanceMatrix[oldPair.first()][newPair.first()] != 1
                    || secondDistanceMatrix[oldPair.second()][newPair.second()] != 1)
            {
                return false;
            } else {
                MolBond qb1 = mol1.getBond(newPair.first());
                MolBond tb1 = mol2.getBond(newPair.second());
                MolBond qb2 = mol1.getBond(oldPair.first());
                MolBond tb2 = mol2.getBond(oldPair.second());
                // atom1 becomes the query atom shared by qb1 and qb2. The same search on the
                // target bonds gives atom2.
                MolAtom atom1 = qb1.getAtom1();
                if (atom1 != qb2.getAtom1() && atom1 != qb2.getAtom2()) {
                    atom1 = qb1.getAtom2();
                }
                MolAtom atom2 = tb1.getAtom1();
                if (atom2 != tb2.getAtom1() && atom2 != tb2.getAtom2()) {
                    atom2 = tb1.getAtom2();
                }
                return matcher.match(atom1, atom2)
                    && matcher.match(qb1.getOtherAtom(atom1), tb1.getOtherAtom(atom2))
                    && matcher.match(qb2.getOtherAtom(atom1), tb2.getOtherAtom(atom2));
            }
        }
        return true;
    }

    /**
     * Only query-side adjacency is checked. An empty mapping accepts any first pair.
     */
    public boolean addRemainsConnected(MappedPair newPair) {
        if (pairs.isEmpty()) {
            return true;
        }
        for (MappedPair pair : pairs) {
            if (firstDistanceMatrix[pair.first()][newPair.first()] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each existing pair's query distance and target distance to the new pair may differ by at
     * most the constraint. Example: with constraint 0, distances 2 and 3 reject the pair.
     */
    public boolean satisfiesTopologyConstraint(MappedPair newPair, int constraint) {
        for (MappedPair pair : pairs) {
            if (
                Math.abs(firstDistanceMatrix[newPair.first()][pair.first()] -
                    secondDistanceMatrix[newPair.second()][pair.second()]) > constraint)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if either bond index is already used, not only on an exact pair match. This
     * keeps the mapping one-to-one.
     */
    public boolean contains(int indexInMol1, int indexInMol2) {
        for (MappedPair pair: pairs) {
            if (pair.first() == indexInMol1 || pair.second() == indexInMol2) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(MappedPair pair) {
        return contains(pair.first(), pair.second());
    }

    /**
     * Counts neighbor bonds that are left without a partner. Each target neighbor greedily takes
     * and removes the first matching query neighbor; otherwise it adds 1. Leftover query neighbors
     * are then added. Example: 3 query neighbors and 2 target neighbors that both match give 1.
     */
    private int neighborScore(MappedPair pair) {
        int result = 0;
        MolBond bond1 = mol1.getBond(pair.first());
        List<MolBond> neighboringBonds = BondGraphUtil.getNeighboringBonds(bond1);
        MolBond bond2 = mol2.getBond(pair.second());
        for (MolBond bond: BondGraphUtil.getNeighboringBonds(bond2)) {
            int pairWith = 0;
            ListIterator<MolBond> it = neighboringBonds.listIterator();
            while (it.hasNext() && !matcher.match(it.next(), bond)) {
                pairWith++;
            }
            if (pairWith < neighboringBonds.size()) {
                neighboringBonds.remove(pairWith);
            } else {
                result += 1;
            }
        }
        result += neighboringBonds.size();
        return result;
    }

    /**
     * The value is zero or negative, so a longer ECFP agreement lowers, and improves, the
     * selection score.
     */
    private int extendedConnectivityScore(MappedPair pair) {
        return ecfpScore[pair.first()][pair.second()];
    }

    private double topologyScore(MappedPair newPair) {
        int result = 0;
        for (MappedPair pair: pairs) {
            int distInMol1 = firstDistanceMatrix[pair.first()][newPair.first()];
            int distInMol2 = secondDistanceMatrix[pair.second()][newPair.second()];
            if (Math.min(distInMol1, distInMol2) < TOPOLOGICAL_DISTANCE) {
                result += Math.abs(distInMol1 - distInMol2);
            }
        }
        return result;
    }

    /**
     * Lower is better. compareTo sorts ascending on this value, so BuildupMcs keeps the lowest
     * scores when trimming.
     */
    public double getSelectionScore() {
        return dNeighbor + dEc;
    }

    /**
     * The array has length equal to the query bond count, with -1 for unmapped query bonds. This
     * is the form McsSearchUtil.createFeasibleResult takes.
     */
    public int[] toArray() {
        int[] result = new int[mol1.getBondCount()];
        Arrays.fill(result, -1);
        for (MappedPair pair: pairs) {
            result[pair.first()] = pair.second();
        }
        return result;
    }

    @Override
    public int compareTo(Mapping other) {
        return Double.compare(getSelectionScore(), other.getSelectionScore());
    }

    /**
     * Equality depends only on the score, so mappings with different pairs but equal scores are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Mapping) {
            return compareTo((Mapping) o) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        assert false : "hashCode not designed";
        return 42;
    }

    /**
     * Each score is minus the number of leading iterations whose features agree, stopping at the
     * first difference. Example: features equal at iterations 0 to 2 and different at 3 give -3.
     * The range is 0 to -7.
     */
    private int[][] calculateEcfpScore(Molecule mol1, Molecule mol2, Vf2Matcher m) {
        int n1 = mol1.getBondCount();
        int n2 = mol2.getBondCount();
        int[][] score = new int[n1][n2];
        int[][] ecfp1 = calculateEcfp(mol1, m);
        int[][] ecfp2 = calculateEcfp(mol2, m);
        int iters = ecfp1.length > 0 ? ecfp1[0].length : 0;
        for (int i = 0; i < n1; ++i) {
            for (int j = 0; j < n2; ++j) {
                for (int k = 0; k < iters && ecfp1[i][k] == ecfp2[j][k]; ++k) {
                    score[i][j]--;
                }
            }
        }
        return score;
    }

    /**
     * Iteration 0 holds the matcher's hash of each bond. Each later iteration starts from the
     * bond's previous value and folds in its neighbors' previous values times 691. Sorting the
     * neighbor values first makes the result independent of neighbor order. Overflow simply wraps.
     */
    private int[][] calculateEcfp(Molecule mol, Vf2Matcher m) {
        int hashFactor = 691;
        int maxIter = 6;
        int bCount = mol.getBondCount();
        int[][] features = new int[bCount][((maxIter + 1))];
        for (int i = 0; i < bCount; ++i) {
            features[i][0] = matcher.getHashCode(mol.getBond(i));
        }
        for (int iter = 1; iter <= maxIter; ++iter) {
            for (int i = 0; i < bCount; ++i) {
                MolBond b = mol.getBond(i);
                features[i][iter] = features[i][iter - 1];
                List<MolBond> neighbors = BondGraphUtil.getNeighboringBonds(b);
                int[] nh = new int[neighbors.size()];
                int tmp = 0;
                for (MolBond nb: neighbors) {
                    nh[tmp++] = features[mol.indexOf(nb)][iter - 1];
                }
                Arrays.sort(nh);
                for (int j = 0; j < nh.length; ++j) {
                    features[i][iter] = features[i][iter] * hashFactor + nh[j];
                }
            }
        }
        return features;
    }

}
