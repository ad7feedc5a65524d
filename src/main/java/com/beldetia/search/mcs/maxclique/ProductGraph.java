package com.beldetia.search.mcs.maxclique;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.search.mcs.util.BondGraphUtil;
import com.beldetia.search.mcs.util.McsSearchUtil;
import com.beldetia.search.vf2.Vf2Matcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Graph implementation based on the modular product graph used for Maximum Common Substructure search.
 */
final class ProductGraph {

    private final Molecule query;
    private final Molecule target;

    /**
     * Each node pairs a query bond with a target bond that the matcher accepts.
     */
    private final int n; // node number
    private final int[] indexInQuery;
    private final int[] indexInTarget;

    private final int queryFragCnt;
    private final int targetFragCnt;

    private final int[] queryFrag;
    private final int[] targetFrag;

    /**
     * nEdges lists per node the nodes that cannot share a clique with it, including itself; cEdges
     * lists compatible nodes whose bonds are adjacent in both molecules.
     */
    private final int[][] nEdges;
    private final int[][] cEdges;

    private final int[][] queryDist;
    private final int[][] targetDist;

    ProductGraph(Vf2Matcher matcher) {
        query = matcher.getQuery();
        target = matcher.getTarget();
        final int qBondCount = query.getBondCount();
        final int tBondCount = target.getBondCount();

        List<MPNode> mpNodes = new ArrayList<>();
        // map[i][j] holds the node index of query bond i paired with target bond j, or -1 when
        // they do not match.
        int[][] map = new int[qBondCount][tBondCount];
        for (int i = 0; i < map.length; i++) {
            Arrays.fill(map[i], -1);
        }

        // Prepare the modular product node matrix.
        for (int i = 0; i < qBondCount; i++) {
            McsSearchUtil.checkThreadInterrupted();
            for (int j = 0; j < tBondCount; j++) {
                if (matcher.match(query.getBond(i), target.getBond(j))) {
                    map[i][j] = mpNodes.size();
                    mpNodes.add(new MPNode(i, j));
                }
            }
        }
        n = mpNodes.size();

        // Store the indices of the corresponding bonds in both graphs.
        indexInQuery = new int[n];
        indexInTarget = new int[n];
        for (int k = 0; k < n; k++) {
            MPNode node = mpNodes.get(k);
            indexInQuery[k] = node.bi1;
            indexInTarget[k] = node.bi2;
        }

        // Prepare the bond distance matrix of the query mol and the fragment index of each bond.
        int extremalDist = Math.max(qBondCount, tBondCount);
        queryDist = BondGraphUtil.getDistanceMatrix(query, extremalDist);
        int[] queryBondFrag = calculateFragments(queryDist);
        // An empty molecule has no bonds and therefore zero fragments, which avoids maxOf
        // returning Integer.MIN_VALUE.
        queryFragCnt = queryBondFrag.length > 0 ? maxOf(queryBondFrag) + 1 : 0;

        // Prepare fragment indices of the mod prod nodes.
        queryFrag = new int[n];
        for (int i = 0; i < n; i++) {
            queryFrag[i] = queryBondFrag[indexInQuery[i]];
        }

        // Prepare the bond distance matrix of the target mol and the fragment index of each bond.
        targetDist = BondGraphUtil.getDistanceMatrix(target, extremalDist);
        int[] targetBondFrag = calculateFragments(targetDist);
        targetFragCnt = targetBondFrag.length > 0 ? maxOf(targetBondFrag) + 1 : 0;

        // Prepare fragment indices of the mod prod nodes.
        targetFrag = new int[n];
        for (int i = 0; i < n; i++) {
            targetFrag[i] = targetBondFrag[indexInTarget[i]];
        }

        // Prepare the bond-bond adjacency matrix of the query mol.
        MolAtom[][] queryAdj = bondAdjacencyMatrix(query);
        // Prepare the bond-bond adjacency matrix of the target mol.
        MolAtom[][] targetAdj = bondAdjacencyMatrix(target);

        // Prepare the connected and non-adjacent edges of the modular product graph.
        nEdges = new int[n][];
        cEdges = new int[n][];
        List<Integer> altRow = new ArrayList<>();
        List<Integer> ceRow = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            McsSearchUtil.checkThreadInterrupted();
            MPNode mpNode = mpNodes.get(i);
            int bi1 = mpNode.bi1;
            int bi2 = mpNode.bi2;

            // Each node is listed among its own non-edges.
            altRow.add(i);

            // The same query bond matching onto a different target bond.
            for (int qi = 0; qi < qBondCount; qi++) {
                if (qi != bi1 && map[qi][bi2] != -1) {
                    altRow.add(map[qi][bi2]);
                }
            }

            // The same target bond mapped from a different query bond.
            for (int ti = 0; ti < tBondCount; ti++) {
                if (ti != bi2 && map[bi1][ti] != -1) {
                    altRow.add(map[bi1][ti]);
                }
            }

            // Bond pairs adjacent in the query but not in the target.
            for (int bj1 = 0; bj1 < qBondCount; bj1++) {
                if (queryAdj[bj1][bi1] != null) {
                    for (int bj2 = 0; bj2 < tBondCount; bj2++) {
                        if (bj2 != bi2 && targetAdj[bj2][bi2] == null && map[bj1][bj2] != -1) {
                            altRow.add(map[bj1][bj2]);
                        }
                    }
                }
            }
            // Bond pairs adjacent in the target but not in the query.
            for (int bj2 = 0; bj2 < tBondCount; bj2++) {
                if (targetAdj[bj2][bi2] != null) {
                    for (int bj1 = 0; bj1 < qBondCount; bj1++) {
                        if (bj1 != bi1 && queryAdj[bj1][bi1] == null && map[bj1][bj2] != -1) {
                            altRow.add(map[bj1][bj2]);
                        }
                    }
                }
            }

            // Collect the target bonds adjacent to the target bond of this node.
            int nb2cnt = 0;
            for (int bj2 = 0; bj2 < tBondCount; bj2++) {
                if (targetAdj[bi2][bj2] != null) {
                    nb2cnt++;
                }
            }
            int[] nb2s = new int[nb2cnt];
            // Filled from the end, so nb2s lists neighbours in descending order.
            for (int bj2 = 0; bj2 < tBondCount; bj2++) {
                if (targetAdj[bi2][bj2] != null) {
                    nb2cnt--;
                    nb2s[nb2cnt] = bj2;
                }
            }

            // Search for connected edges and edges involved in connection errors.
            for (int bj1 = 0; bj1 < qBondCount; bj1++) {
                if (queryAdj[bj1][bi1] != null) {
                    for (int nbIndex = 0; nbIndex < nb2s.length; nbIndex++) {
                        int bj2 = nb2s[nbIndex];
                        if (map[bj1][bj2] != -1) {
                            // Both matrices are symmetric, so [bi1][bj1] returns the same shared
                            // atom tested via [bj1][bi1].
                            MolAtom ca1 = queryAdj[bi1][bj1];
                            MolAtom ca2 = targetAdj[bi2][bj2];
                            if (matcher.match(ca1, ca2)
                                    && matcher.match(query.getBond(bi1).getOtherAtom(ca1),
                                    target.getBond(bi2).getOtherAtom(ca2))
                                    && matcher.match(query.getBond(bj1).getOtherAtom(ca1),
                                    target.getBond(bj2).getOtherAtom(ca2))) {
                                ceRow.add(map[bj1][bj2]);
                            } else {
                                altRow.add(map[bj1][bj2]);
                            }
                        }
                    }
                }
            }

            nEdges[i] = new int[altRow.size()];
            // Copy the list elements into the array referred.
            int tmp = 0;
            for (Integer elem : altRow) {
                nEdges[i][tmp++] = elem;
            }
            altRow.clear();
            cEdges[i] = new int[ceRow.size()];
            // Copy the list elements into the array referred.
            tmp = 0;
            for (Integer elem : ceRow) {
                cEdges[i][tmp++] = elem;
            }
            ceRow.clear();
        }
    }

    public Molecule getQuery() {
        return query;
    }

    public Molecule getTarget() {
        return target;
    }

    public int getN() {
        return n;
    }

    /**
     * Throws IllegalArgumentException for node indices outside 0..n-1.
     */
    public int indexInQuery(int node) {
        if (0 <= node && node < n) {
            return indexInQuery[node];
        } else {
            throw new IllegalArgumentException("Node index out of range.");
        }
    }

    public int indexInTarget(int node) {
        if (0 <= node && node < n) {
            return indexInTarget[node];
        } else {
            throw new IllegalArgumentException("Node index out of range.");
        }
    }

    /**
     * Returns the internal arrays without copying, so callers must not modify them.
     */
    public int[][] getNonEdges() {
        return nEdges;
    }

    public int[][] getConnectedEdges() {
        return cEdges;
    }

    public int[] getQueryFragments() {
        return queryFrag;
    }

    public int[] getTargetFragments() {
        return targetFrag;
    }

    public int getQueryFragmentCount() {
        return queryFragCnt;
    }

    public int getTargetFragmentCount() {
        return targetFragCnt;
    }

    public int[][] getQueryDistanceMatrix() {
        return queryDist;
    }

    public int[][] getTargetDistanceMatrix() {
        return targetDist;
    }

    /**
     * Entry [a][b] is the atom shared by bonds a and b, or null when they are not adjacent; the
     * diagonal stays null.
     */
    private MolAtom[][] bondAdjacencyMatrix(Molecule mol) {
        int bn = mol.getBondCount();
        MolAtom[][] adj = new MolAtom[bn][bn];
        for (int ai = 0; ai < mol.getAtomCount(); ai++) {
            MolAtom atom = mol.getAtom(ai);
            int nbcnt = atom.getBondCount();
            for (int i = 0; i < nbcnt; i++) {
                for (int j = i + 1; j < nbcnt; j++) {
                    int bi = mol.indexOf(atom.getBond(i));
                    int bj = mol.indexOf(atom.getBond(j));
                    adj[bi][bj] = atom;
                    adj[bj][bi] = atom;
                }
            }
        }
        return adj;
    }

    private int maxOf(int[] array) {
        int max = Integer.MIN_VALUE;
        for (int i : array) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }

    /**
     * Labels every bond with a connected component number in order of first appearance; a -1
     * distance means unreachable, and each bond is expected to reach itself.
     */
    private int[] calculateFragments(int[][] dist) {
        int n = dist.length;
        int compCnt = 0;
        int[] comp = new int[n];
        Arrays.fill(comp, -1);
        for (int i = 0; i < n; i++) {
            if (comp[i] == -1) {
                for (int j = 0; j < n; j++) {
                    if (comp[j] == -1 && dist[i][j] != -1) {
                        comp[j] = compCnt;
                    }
                }
                compCnt++;
            }
        }
        return comp;
    }

    private static final class MPNode {
        private final int bi1;
        private final int bi2;

        MPNode(int b1, int b2) {
            bi1 = b1;
            bi2 = b2;
        }
    }
}
