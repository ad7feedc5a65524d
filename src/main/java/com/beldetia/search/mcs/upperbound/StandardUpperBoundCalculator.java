package com.beldetia.search.mcs.upperbound;

import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.util.McsSearchUtil;
import com.beldetia.search.vf2.Vf2Matcher;

import java.util.Arrays;

/**
 * Upper bound from the bond pairs that the search options allow: each common bond maps a query
 * bond onto a target bond that matches it, one to one, so the bound is the size of a maximum
 * matching between the query and target bonds in the bipartite graph of matching bond pairs.
 */
public final class StandardUpperBoundCalculator implements UpperBoundCalculator {

    @Override
    public int calculate(Molecule query, Molecule target, McsSearchOptions opts) {
        Vf2Matcher matcher = new Vf2Matcher(query, target, McsSearchUtil.createCompatibleSssSearchOptions(opts));
        int qCount = query.getBondCount();
        int tCount = target.getBondCount();
        boolean[][] compatible = new boolean[qCount][tCount];
        for (int i = 0; i < qCount; i++) {
            for (int j = 0; j < tCount; j++) {
                compatible[i][j] = matcher.match(query.getBond(i), target.getBond(j));
            }
        }
        // targetMate[j] is the query bond matched to target bond j, or -1
        int[] targetMate = new int[tCount];
        Arrays.fill(targetMate, -1);
        int size = 0;
        for (int i = 0; i < qCount; i++) {
            if (augment(i, compatible, targetMate, new boolean[tCount])) {
                size++;
            }
        }
        return size;
    }

    /**
     * Looks for an augmenting path from query bond i (Kuhn's algorithm).
     */
    private static boolean augment(int i, boolean[][] compatible, int[] targetMate, boolean[] visited) {
        for (int j = 0; j < targetMate.length; j++) {
            if (compatible[i][j] && !visited[j]) {
                visited[j] = true;
                if (targetMate[j] < 0 || augment(targetMate[j], compatible, targetMate, visited)) {
                    targetMate[j] = i;
                    return true;
                }
            }
        }
        return false;
    }
}
