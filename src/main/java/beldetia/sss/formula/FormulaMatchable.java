/*
 * Computes how many query items can be paired with distinct target items, where a pair's
 * compatibility is computed lazily by the subclass through calculateMatch and cached in
 * isCalculated and isMatching. A subclass sets queryCount and targetCount, allocates the arrays
 * with every pair at -1, then calls getQueriesPaired, which keeps applying augmenting paths from
 * findNewPath until none remains.
 */
package beldetia.sss.formula;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Provides common bipartite matching of query and target items using augmenting paths.
 */
public abstract class FormulaMatchable {
    protected int queryCount;
    protected int targetCount;
    protected boolean[][] isCalculated;
    protected boolean[][] isMatching;
    /**
     * queryPair[q] is q's target index and targetPair[t] is t's query index, or -1 when unpaired.
     */
    protected int[] queryPair;
    protected int[] targetPair;

    protected abstract void calculateMatch(int qIndex, int tIndex);

    protected int getQueriesPaired() {
        boolean found = true;
        int queryPaired = 0;
        while (found && (queryPaired < queryCount)) {
            found = false;
            ArrayList<Integer> path = findNewPath();
            int size = path.size();
            if (size > 0) {
                found = true;
                queryPaired++;
                int t = 0;
                int q = 0;
                // The path alternates target and query indexes from a free target, so each (t, q)
                // read here becomes paired, overwriting its old partner. For example, with q0 on
                // t0 and q1 compatible only with t0, the path [t1, q0, t0, q1] moves q0 to t1 and
                // gives t0 to q1.
                int index = 0;
                while (index < size) {
                    t = path.get(index++);
                    q = path.get(index++);
                    queryPair[q] = t;
                    targetPair[t] = q;
                }
            }
        }
        return queryPaired;
    }

    /**
     * Finds an augmenting path by breadth-first search.
     * @return Simple path composed from node indexes, alternating target and query indexes.
     * It starts with an unpaired target index and ends with an unpaired query index;
     * empty if no such path exists.
     */
    private ArrayList<Integer> findNewPath() {

        ArrayList<Integer> path = new ArrayList<>();

        boolean[] visitedQ = new boolean[queryCount];
        int[] parentQ = new int[queryCount];
        boolean[] visitedT = new boolean[targetCount];
        int[] parentT = new int[targetCount];

        // queue entries below queryCount are query indexes, paired targets are stored offset by queryCount
        LinkedList<Integer> list = new LinkedList<>();
        int qIndex;
        for (qIndex = 0; qIndex < queryCount; qIndex++) {
            if (queryPair[qIndex] == -1) {
                list.add(qIndex);
                visitedQ[qIndex] = true;
                parentQ[qIndex] = -1;
            }
        }
        boolean found = false;

        while (!list.isEmpty() && !found) {
            qIndex = list.removeFirst();
            if (qIndex < queryCount) {
                for (int tIndex = 0; (tIndex < targetCount) && !found; tIndex++) {
                    // A query's own current target is skipped, since the path must leave a query
                    // through an unpaired edge.
                    if (!visitedT[tIndex] && (queryPair[qIndex] != tIndex)) {
                        if (!isCalculated[qIndex][tIndex]) {
                            calculateMatch(qIndex, tIndex);
                        }
                        if (isMatching[qIndex][tIndex]) {
                            visitedT[tIndex] = true;
                            parentT[tIndex] = qIndex;
                            if (targetPair[tIndex] != -1) {
                                // A paired target is queued with the offset so it is later
                                // resolved to its partner query, continuing the path.
                                list.add(queryCount + tIndex);
                            }
                            else {
                                // The free target goes in without the offset; found ends the loop
                                // before it could be read as a query, and removeLast takes it
                                // back.
                                list.add(tIndex);
                                found = true;
                            }
                        }
                    }
                }
            }
            else {
                int tIndex = qIndex - queryCount;
                qIndex = targetPair[tIndex];
                if (!visitedQ[qIndex]) {
                    visitedQ[qIndex] = true;
                    parentQ[qIndex] = tIndex;
                    list.add(qIndex);
                }
            }
        }
        if (found) {
            int index = list.removeLast();
            int parity = 1;
            int parent = index;
            // Walks back alternating parentT and parentQ; a starting query has parentQ -1, which
            // ends the walk.
            while (parent != -1) {
                path.add(parent);
                parent = (parity == 1) ? parentT[parent] : parentQ[parent];
                parity = 1 - parity;
            }
        }
        return path;
    }
}
