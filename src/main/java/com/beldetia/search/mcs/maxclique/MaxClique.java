/*
 * Searches a product graph for a large clique in which each node pairs a query bond with a target
 * bond, so a clique is a bond mapping between two molecules. search runs rounds of penalty-guided
 * local search: it grows and swaps nodes, trims the result to satisfy the connected and ring
 * options, and keeps the largest. It then raises the penalties of the clique nodes used and
 * restarts from a random node. The counters delta, connectivity and fragMap are changed only by
 * addCliqueNode and delCliqueNode, which keep them in step with clique. After the rounds,
 * optimizeMapping looks for cliques that are larger, or the same size with less distance and
 * degree mismatch. Setters take effect only if called before search, and getClique gives the
 * result afterwards.
 */
package com.beldetia.search.mcs.maxclique;

import com.beldetia.search.mcs.util.McsSearchUtil;
import com.beldetia.search.util.SmallestRingMembershipFinder;

import java.util.Arrays;
import java.util.Random;

final class MaxClique {
    // Parameters
    private int restartLimit = 1000;
    /**
     * Nanoseconds added to the start time. A negative value means no time limit.
     */
    private long timeLimit = -1;
    /**
     * The search stops once the best clique reaches this size. A negative value uses the node
     * count.
     */
    private int sizeLimit = -1;
    /**
     * A fixed default makes runs repeatable, while a seed of 0 switches to an unseeded Random.
     */
    private long rndSeed = 308051301241514L;
    /**
     * When set, growth prefers nodes tied to the clique by cgr edges, and each round keeps only
     * the largest cgr-connected part.
     */
    private boolean connectedSearch = false;
    /**
     * When set, a query bond that is a ring bond up to maxRingSize stays only if it is still a
     * ring bond among the mapped bonds alone.
     */
    private boolean keepRings = false;
    private int maxRingSize = 0;
    private final boolean optimizeMapping = true;


    // Input
    private final ProductGraph graph;
    /**
     * igr[u] lists the nodes that cannot share a clique with u.
     */
    private final int[][] igr;  // non-edge adjacency lists
    private final int[][] cgr;  // connected-edge adjacency lists

    // Variables
    private int nodeCount;
    /**
     * Per-node weights, where lower is preferred. Each clique node's weight rises after every
     * round. An array given to setPenalties is modified in place.
     */
    private int[] penalty = null;
    private int[] origPenalty = null;
    private boolean[] clique;
    private int size;
    private boolean[] bestClique;
    private int bestSize;
    /**
     * A value of 0 means u may join as is, and 1 means exactly one member must be swapped out
     * first.
     */
    private int[] delta;  // delta[u] = |K| - |N(u) & K|
    /**
     * Nodes removed by a swap in the current local search. Feasible adds and swaps skip them until
     * the next localSearch, but nextAddNode ignores tabu.
     */
    private boolean[] tabu;

    /**
     * fragMap[qf][tf] counts clique nodes pairing query fragment qf with target fragment tf.
     */
    private final int[][] fragMap;
    private final int[] queryFrag;
    private final int[] targetFrag;
    /**
     * connectivity[u] counts clique members joined to u by cgr edges.
     */
    private int[] connectivity;
    /**
     * Built only when keepRings is set, and removeBrokenRings relies on it.
     */
    private SmallestRingMembershipFinder queryRingInfo;


    private Random rnd;


    MaxClique(ProductGraph graph) {
        this.igr = graph.getNonEdges();
        this.cgr = graph.getConnectedEdges();
        this.fragMap = new int[graph.getQueryFragmentCount()][graph.getTargetFragmentCount()];
        this.queryFrag = graph.getQueryFragments();
        this.targetFrag = graph.getTargetFragments();
        this.graph = graph;
    }

    boolean[] getClique() {
        return this.bestClique;
    }

    void setRestartCountLimit(int limit) {
        this.restartLimit = limit;
    }

    void setTimeLimit(long limit) {
        this.timeLimit = limit;
    }

    void setSizeLimit(int limit) {
        this.sizeLimit = limit;
    }

    void setPenalties(int[] penalty) {
        this.penalty = penalty;
    }

    void setRandomSeed(long seed) {
        this.rndSeed = seed;
    }

    void setConnectedSearch(boolean value) {
        this.connectedSearch = value;
    }

    void setKeepRings(boolean keepRings) {
        this.keepRings = keepRings;
    }

    void setMaxConsideredRingSize(int maxRingSize) {
        this.maxRingSize = maxRingSize;
    }

    // ===== Algorithm parts =====

    private int nextFeasibleAddNode() {
        // Picks a non-tabu, conflict-free node whose fragment pair already has a clique node. It
        // prefers higher connectivity, then lower penalty, and ties keep the lowest index.
        // Example: candidates with connectivity and penalty (2,5), (2,3) and (3,9) give the (3,9)
        // node. With connectedSearch, bestConn starts at 1, so a node with no connection never
        // qualifies. Returns -1 if no node qualifies.
        int node = -1;
        int bestPenalty = Integer.MAX_VALUE;
        int bestConn = (connectedSearch ? 1 : 0);

        for (int i = 0; i < delta.length; i++) {
            if (delta[i] == 0 && !tabu[i] && fragMap[queryFrag[i]][targetFrag[i]] > 0) {
                if (connectivity[i] > bestConn ||
                        (connectivity[i] == bestConn && penalty[i] < bestPenalty)) {
                    node = i;
                    bestPenalty = penalty[i];
                    bestConn = connectivity[i];
                }
            }
        }

        return node;
    }

    private int nextFeasibleSwapNode() {
        int node = -1;
        int bestPenalty = Integer.MAX_VALUE;
        int bestConn = (connectedSearch ? 1 : 0);
        // Same preference order, over non-clique, non-tabu nodes that conflict with exactly one
        // clique member, so swapping keeps the size. The scan starts at a random index and wraps
        // around, so among equal candidates the winner varies from call to call. Fragment pairs
        // are not checked here.
        int startNode = rnd.nextInt(delta.length);

        for (int i = startNode; i < delta.length; i++) {
            if (!clique[i] && delta[i] == 1 && !tabu[i]) {
                if (connectivity[i] > bestConn ||
                        (connectivity[i] == bestConn && penalty[i] < bestPenalty)) {
                    node = i;
                    bestPenalty = penalty[i];
                    bestConn = connectivity[i];
                }
            }
        }


        for (int i = 0; i < startNode; ++i) {
            if (!clique[i] && delta[i] == 1 && !tabu[i]) {
                if (connectivity[i] > bestConn ||
                        (connectivity[i] == bestConn && penalty[i] < bestPenalty)) {
                    node = i;
                    bestPenalty = penalty[i];
                    bestConn = connectivity[i];
                }
            }
        }

        return node;
    }

    private int nextAddNode() {
        int node = -1;
        int bestPenalty = Integer.MAX_VALUE;
        int bestConn = (connectedSearch ? 1 : 0);

        // Fallback that ignores tabu and fragment pairs, so any conflict-free node may join. It
        // also scans from a random start and wraps around.
        int startNode = rnd.nextInt(delta.length);
        for (int i = startNode; i < delta.length; i++) {
            if (delta[i] == 0) {
                if (connectivity[i] > bestConn ||
                        (connectivity[i] == bestConn && penalty[i] < bestPenalty)) {
                    node = i;
                    bestPenalty = penalty[i];
                    bestConn = connectivity[i];
                }
            }
        }

        for (int i = 0; i < startNode; ++i) {
            if (delta[i] == 0) {
                if (connectivity[i] > bestConn ||
                        (connectivity[i] == bestConn && penalty[i] < bestPenalty)) {
                    node = i;
                    bestPenalty = penalty[i];
                    bestConn = connectivity[i];
                }
            }
        }

        return node;
    }

    private void updatePenalties() {
        // Adds 1 to the penalty of every node in the current clique, steering later rounds toward
        // other nodes.
        for (int i = 0; i != clique.length; i++) {
            if (clique[i]) {
                penalty[i]++;
            }
        }
    }

    private void addCliqueNode(int u) {
        // The early return keeps size and the counters from counting a node twice.
        if (clique[u]) return;

        // add u to the clique
        clique[u] = true;
        size++;

        // recalculate delta
        int[] row = igr[u];
        for (int i = 0; i != row.length; i++) {
            // Every node that conflicts with u now has one more conflicting clique member.
            delta[row[i]]++;
        }

        // recalculate connection score
        row = cgr[u];
        for (int i = 0; i != row.length; i++) {
            connectivity[row[i]]++;
        }

        // recalculate fragment mapping
        fragMap[queryFrag[u]][targetFrag[u]]++;
    }

    private void delCliqueNode(int u) {
        // Exact inverse of addCliqueNode, and the guard keeps the counters from dropping below
        // their true values.
        if (!clique[u]) return;

        // remove u from the clique
        clique[u] = false;
        size--;

        // recalculate delta
        int[] row = igr[u];
        for (int i = 0; i != row.length; i++) {
            delta[row[i]]--;
        }

        // recalculate connection score
        row = cgr[u];
        for (int i = 0; i != row.length; i++) {
            connectivity[row[i]]--;
        }

        // recalculate fragment mapping
        fragMap[queryFrag[u]][targetFrag[u]]--;
    }

    /**
     * Marks the node with the smallest penalty as starting node
     */
    private void addStartNode() {
        // we select first the node with the lowest penalty
        // because of the max-W algorithm the other nodes will
        // be also selected if possible

        int bestNode = 0;
        // Ties keep the lowest index, so with all penalties 0, node 0 starts.
        for (int i = 1; i < penalty.length; i++)
            if (penalty[i] < penalty[bestNode])
                bestNode = i;

        addCliqueNode(bestNode);
    }

    private void localSearch() {
        // Tabu marks last for a single local search.
        Arrays.fill(tabu, false);

        // maxSwap caps consecutive swaps: it resets to the clique size after each feasible add,
        // and the loop ends when it runs out. Example: at size 4 with no feasible add, at most 4
        // swaps happen.
        int maxSwap = size;
        while (true) {
            int u;
            if ((u = nextFeasibleAddNode()) != -1) {
                addCliqueNode(u);
                maxSwap = size;
            } else if ((u = nextFeasibleSwapNode()) != -1) {
                // select node v in K such that (u,v) is not in E
                int[] row = igr[u];
                // Removes the first clique member in u's conflict list, then adds u. v is marked
                // tabu so it cannot be swapped straight back in this local search.
                for (int i = 0; i != row.length; i++) {
                    if (!clique[row[i]]) continue;

                    // swap u and v
                    int v = row[i];
                    delCliqueNode(v);
                    addCliqueNode(u);

                    tabu[v] = true;

                    break;
                }

                if (--maxSwap <= 0) {
                    // maximum swap count reached
                    break;
                }
            } else if ((u = nextAddNode()) != -1) {
                // This add leaves maxSwap unchanged.
                addCliqueNode(u);
            } else {
                // no more nodes that can be added
                break;
            }
        }
    }

    // ===== Initialisation & finalization =====
    private boolean handleTrivialCases() {
        // Graphs with zero or one node return here, before initSearch, and a single node forms the
        // clique on its own.
        int nodeCount = igr.length;

        // handle trivial cases
        if (nodeCount == 0) {
            bestClique = new boolean[]{};
            return true;
        } else if (nodeCount == 1) {
            bestClique = new boolean[]{true};
            return true;
        }

        return false;
    }

    private void initSearch() {
        nodeCount = igr.length;

        // best clique
        bestClique = new boolean[nodeCount];
        bestSize = 0;

        // working copy
        clique = new boolean[nodeCount];
        size = 0;

        // delta
        delta = new int[nodeCount];
        tabu = new boolean[nodeCount];

        // penalties for max-W
        if (penalty == null) {
            // Without caller penalties, every node starts at 0. origPenalty keeps the starting
            // values so they can be restored once the restarts have raised them.
            penalty = new int[nodeCount];
        }
        origPenalty = penalty.clone();

        // connections for max-C
        connectivity = new int[nodeCount];

        if (keepRings) {
            queryRingInfo = new SmallestRingMembershipFinder(graph.getQuery(), maxRingSize);
        }


        // Created per search, so with the fixed seed, repeated searches on the same graph follow
        // the same random choices.
        rnd = rndSeed != 0 ? new Random(rndSeed) : new Random();
    }

    private void restartSearch() {
        // remove neighbors of a random node and add that node
        int rsNode = rnd.nextInt(nodeCount);

        int[] row = igr[rsNode];
        for (int i = 0; i != row.length; i++) {
            if (clique[row[i]])
                delCliqueNode(row[i]);
        }

        addCliqueNode(rsNode);
    }

    void search() {
        if (handleTrivialCases()) {
            return;
        }

        // Example: sizeLimit -1 on a 50-node graph gives maxSize 50, so in practice the restart or
        // time limit ends the loop.
        int maxSize = (sizeLimit >= 0) ? sizeLimit : igr.length;
        int maxRestartCount = (restartLimit >= 0) ? restartLimit : Integer.MAX_VALUE;
        long maxTime = getMaxTime();


        initSearch();

        // add first node
        addStartNode();


        int restart = 0;  // not counting the first restart

        while (true) {
            localSearch();
            // Trimming comes before the comparison, so bestClique only ever holds cliques that
            // meet the connected and ring options.
            convertToFeasibleClique();

            if (size > bestSize) {
                System.arraycopy(clique, 0, bestClique, 0, clique.length);  // set bestClique = clique
                bestSize = size;
            }

            // Limits are checked after each round, so at least one local search runs even with
            // zero limits.
            if (bestSize >= maxSize ||
                    restart >= maxRestartCount ||
                    System.nanoTime() > maxTime)
                break;

            McsSearchUtil.checkThreadInterrupted();

            updatePenalties();
            restart++;
            restartSearch();
        }

        // map optimization scheme
        {
            // Restores the starting penalties so that nextAddNode in optimizeMapping is not biased
            // by the restart penalties.
            penalty = origPenalty;
            if (optimizeMapping) {
                optimizeMapping(maxTime);
            }
        }
    }

    private long getMaxTime() {
        // determine maximum allowed time
        long currentTime = System.nanoTime();
        // A negative limit, or one large enough to overflow, gives Long.MAX_VALUE, meaning no
        // deadline. Example: a limit of 2e9 means 2 seconds from now.
        return (timeLimit >= 0 && timeLimit < Long.MAX_VALUE - currentTime) ?
                currentTime + timeLimit :
                Long.MAX_VALUE;
    }

    private void convertToFeasibleClique() {
        if (connectedSearch) {
            keepLargestComponent();
        }
        if (keepRings) {
            removeBrokenRings();
        }
    }

    private void keepLargestComponent() {
        // Zero or one node is already connected.
        if (size < 2) {
            return;
        }

        int n = delta.length;
        int compCnt = 0;
        int[] comp = new int[n];
        int[] queue = new int[n];
        int qfront = 0;
        int qback = 0;

        // Breadth-first search over cgr edges, restricted to clique nodes, labels each component
        // from 1 to compCnt. Non-clique nodes keep label 0.
        for (int k = 0; k < n; k++) {
            if (!clique[k] || comp[k] != 0) {
                continue;
            }

            compCnt++;
            comp[k] = compCnt;
            qback = 0;
            qfront = 0;
            queue[qback++] = k;
            while (qfront < qback) {
                int a = queue[qfront++];

                for (int b : cgr[a]) {
                    if (clique[b] && comp[b] == 0) {
                        comp[b] = compCnt;
                        queue[qback++] = b;
                    }
                }
            }
        }

        int[] compSize = new int[compCnt + 1];
        // compSize[0] counts the non-clique nodes, so the maximum search starts at label 1, and
        // ties keep the lower label. Example: component sizes 3, 5 and 5 keep label 2.
        Arrays.fill(compSize, 0);

        for (int c : comp) {
            compSize[c]++;
        }

        int max = 1;
        for (int i = 2; i < compSize.length; ++i) {
            if (compSize[i] > compSize[max]) {
                max = i;
            }
        }

        for (int i = 0; i < n; i++) {
            if (clique[i] && comp[i] != max) {
                delCliqueNode(i);
            }
        }
    }

    private void removeBrokenRings() {
        // Marks the query bonds currently mapped by the clique.
        boolean[] inSubstructure = new boolean[graph.getQuery().getBondCount()];
        for (int i = 0; i < clique.length; ++i) {
            if (clique[i]) {
                inSubstructure[graph.indexInQuery(i)] = true;
            }
        }

        // Ring membership is recomputed with only the mapped bonds taken into account.
        SmallestRingMembershipFinder substructureRingInfo = new SmallestRingMembershipFinder(
                graph.getQuery(),
                maxRingSize,
                inSubstructure
        );

        for (int i = 0; i < clique.length; ++i) {
            if (clique[i]) {
                int qi = graph.indexInQuery(i);
                // A ring bond of the whole query that is not a ring bond among the mapped bonds
                // lies on a ring the clique covers only partly, so its node is dropped. This takes
                // a single pass, so the removals do not cause other bonds to be checked again.
                if (queryRingInfo.isRingBond(qi) && !substructureRingInfo.isRingBond(qi)) {
                    delCliqueNode(i);
                }
            }
        }
    }

    private void optimizeMapping(long maxTime) {
        // Starts from the best clique found by the restarts.
        resetToBest();

        int[][] qDist = graph.getQueryDistanceMatrix();
        int[][] tDist = graph.getTargetDistanceMatrix();
        //this is to limit the number of local searches to the necessary points
        //because it is highly unlikely that unmapped atoms on two opposite side
        //of the query template will get closer to each other
        boolean[] marked = interestingNodes(qDist, tDist);
        int[] degDif = degreeDifferences(qDist, tDist);

        int n = clique.length;
        int[] stack = new int[n];
        int stackPtr = 0;
        // Score of the current best clique, where lower is better.
        int bestPenalty = cliquePenalty(qDist, tDist, degDif);

        for (int i = 0; i < n; i++) {
            // Only marked nodes outside the clique are tried as forced additions. marked is
            // computed once, at entry.
            if (!marked[i] || clique[i])
                continue;

            if (System.nanoTime() > maxTime)
                break;

            McsSearchUtil.checkThreadInterrupted();

            // Each clique member that conflicts with i is removed, along with every clique member
            // reachable from it through cgr edges. This clears the whole connected piece around
            // the conflict before i is added.
            for (int j : igr[i]) {
                if (clique[j]) {
                    delCliqueNode(j);

                    stack[stackPtr++] = j;

                    while (stackPtr > 0) {
                        stackPtr--;
                        int u = stack[stackPtr];

                        for (int v : cgr[u]) {
                            if (clique[v]) {
                                delCliqueNode(v);
                                stack[stackPtr++] = v;
                            }
                        }
                    }
                }
            }

            addCliqueNode(i);

            int u;
            // Regrows greedily using the restored starting penalties.
            while ((u = nextAddNode()) != -1) {
                addCliqueNode(u);
            }
            convertToFeasibleClique();

            boolean better = false;
            // A candidate wins if it is larger, or the same size with strictly lower penalty.
            // Otherwise the working clique is rolled back to the best one.
            if (size >= bestSize) {
                int currPenalty = cliquePenalty(qDist, tDist, degDif);
                if (size > bestSize || currPenalty < bestPenalty) {
                    bestClique = Arrays.copyOf(clique, clique.length);
                    bestSize = size;
                    bestPenalty = currPenalty;
                    better = true;
                }
            }

            if (!better)
                resetToBest();
        }
    }

    private void resetToBest() {
        // not best clique nodes must be deleted
        for (int x = 0; x < clique.length; x++) {
            if (!bestClique[x] && clique[x])
                delCliqueNode(x);
        }

        // best clique nodes must be added
        for (int x = 0; x < clique.length; x++) {
            if (bestClique[x] && !clique[x])
                addCliqueNode(x);
        }
    }

    private int[] degreeDifferences(int[][] qDist, int[][] tDist) {
        int n = clique.length;
        int qn = qDist.length;
        int tn = tDist.length;

        //compute difference of degrees to match atoms with similar degrees first
        //assigning the bond (a,b) with an atom that has a big degree
        //would make the unmatched part of the assigned atom too scattered
        //so it should be assigned later to a bond that is in its neighborhood
        int[] degDif = new int[n];
        // A bond's degree is the number of distance-1 entries in its row of the distance matrix.
        int[] queryDegree = new int[qn];
        int[] targetDegree = new int[tn];

        for (int i = 0; i < qn; ++i) {
            for (int j = 0; j < qn; ++j) {
                if (qDist[i][j] == 1)
                    queryDegree[i]++;
            }
        }
        for (int i = 0; i < tn; ++i) {
            for (int j = 0; j < tn; ++j) {
                if (tDist[i][j] == 1)
                    targetDegree[i]++;
            }
        }
        for (int i = 0; i < n; ++i) {
            // Example: query degree 3 and target degree 1 give degDif 2 for that node.
            degDif[i] = Math.abs(queryDegree[graph.indexInQuery(i)] - targetDegree[graph.indexInTarget(i)]);
        }

        return degDif;
    }

    private boolean[] interestingNodes(int[][] qDist, int[][] tDist) {
        int qn = qDist.length;
        int tn = tDist.length;
        //disconected regions are made infinitely far
        for (int i = 0; i < qDist.length; ++i) {
            for (int j = 0; j < qDist[i].length; ++j) {
                if (qDist[i][j] == -1)
                    qDist[i][j] = qn + tn;
            }
        }
        for (int i = 0; i < tDist.length; ++i) {
            for (int j = 0; j < tDist[i].length; ++j) {
                if (tDist[i][j] == -1)
                    tDist[i][j] = qn + tn;
            }
        }

        boolean[] queryBondClique = new boolean[qn];
        boolean[] targetBondClique = new boolean[tn];

        for (int i = 0; i < clique.length; ++i) {
            if (clique[i]) {
                queryBondClique[graph.indexInQuery(i)] = true;
                targetBondClique[graph.indexInTarget(i)] = true;
            }
        }

        boolean[] queryMarked = new boolean[qn];
        boolean[] targetMarked = new boolean[tn];

        //mark the bonds that have a free neighbor
        for (int i = 0; i < qn; ++i) {
            // A bond is marked when at least one of its distance-1 neighbours is unmapped.
            for (int j = 0; j < qn; ++j) {
                if (qDist[i][j] == 1 && !queryBondClique[j])
                    queryMarked[i] = true;
            }
        }
        for (int i = 0; i < tn; ++i) {
            for (int j = 0; j < tn; ++j) {
                if (tDist[i][j] == 1 && !targetBondClique[j])
                    targetMarked[i] = true;
            }
        }

        int n = clique.length;
        boolean[] marked = new boolean[n];

        // A node is marked only if its query bond and target bond are both mapped by some clique
        // node and each has an unmapped neighbour.
        for (int i = 0; i < n; ++i) {
            marked[i] = queryBondClique[graph.indexInQuery(i)] && targetBondClique[graph.indexInTarget(i)]
                    && queryMarked[graph.indexInQuery(i)] && targetMarked[graph.indexInTarget(i)];
        }

        return marked;
    }

    private int cliquePenalty(int[][] qDist, int[][] tDist, int[] degreeDifference) {
        //lower penalty is better
        //the complementer sum of gaps of the matched bonds is minimized
        //degreeDifference is added to favour similar degrees
        int res = 0;

        //sum of difference of the complementer gaps of the bonds
        for (int i = 0; i < clique.length; ++i) {
            if (clique[i])
                for (int j = i + 1; j < clique.length; ++j) {
                    if (clique[j]) {
                        int diff = Math.abs(qDist[graph.indexInQuery(i)][graph.indexInQuery(j)] - tDist[graph.indexInTarget(i)][graph.indexInTarget(j)]);
                        res += diff * diff;
                    }
                }
        }

        //difference of degrees of the assigned atoms
        for (int i = 0; i < degreeDifference.length; ++i) {
            // Adds the degree mismatch of each node in the clique.
            if (clique[i])
                res += degreeDifference[i];
        }

        return res;
    }
}
