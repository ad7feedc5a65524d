/*
 * Finds a maximum common substructure by building a product graph whose nodes pair matching query
 * and target bonds, then searching it for a maximum clique. findMcs derives the search limits,
 * builds the graph, weights each node with an ECFP-based penalty and hands all of it to MaxClique.
 * The chosen clique nodes become a query-to-target bond map, which McsSearchUtil turns into the
 * result. restartCountLimit and ecfpLevel are set at the start of findMcs and read by
 * computePenalties and calculateEcfpHashCodes, so those helpers depend on that setup.
 */
package com.beldetia.search.mcs.maxclique;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.mcs.MaxCommonSubstructure;
import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.McsSearchResult;
import com.beldetia.search.mcs.RingHandlingMode;
import com.beldetia.search.mcs.SearchMode;
import com.beldetia.search.mcs.util.McsSearchUtil;
import com.beldetia.search.util.EcfpHashCalculator;
import com.beldetia.search.vf2.Vf2Matcher;

import java.util.Arrays;

/**
 * A MaxCommonSubstructure class that implements the MCS search algorithm through searching the maximum clique of the
 * MCS product graph.
 */
@PublicApi
public final class MaxCliqueMcs extends MaxCommonSubstructure {
    /**
     * Restart budgets passed to MaxClique; FAST mode uses the smaller one, and the chosen value
     * also scales the penalty unit.
     */
    private static final int RESTART_COUNT_LIMIT = 1000;
    private static final int RESTART_COUNT_LIMIT_FAST = 20;

    private static final int MAX_ECFP_LEVEL = 50;
    private static final double ECFP_POWER = 1.0;

    private int restartCountLimit;
    private int ecfpLevel;

    private long startTime;

    public MaxCliqueMcs(McsSearchOptions searchOpts) {
        super(searchOpts);
    }

    @Override
    protected McsSearchResult findMcs() {
        startTime = System.nanoTime();

        restartCountLimit = getSearchMode() == SearchMode.FAST ? RESTART_COUNT_LIMIT_FAST : RESTART_COUNT_LIMIT;
        // The neighbourhood depth is half the smaller atom count, capped at 50; for example, 12
        // query atoms and 30 target atoms give level 6.
        ecfpLevel = Math.min(Math.min(queryMol.getAtomCount(), targetMol.getAtomCount()) / 2, MAX_ECFP_LEVEL);
        int sizeLimit = calculateUpperBound();

        ProductGraph graph = new ProductGraph(matcher);
        int[] penalties = computePenalties(matcher, graph);

        MaxClique mc = new MaxClique(graph);
        mc.setRestartCountLimit(restartCountLimit);
        if (getTimeLimit() >= 0) {
            // Converts the limit from milliseconds to nanoseconds; values too large to multiply
            // saturate at Long.MAX_VALUE instead of overflowing.
            long timeLimitNano = getTimeLimit() < Long.MAX_VALUE / 1_000_000 ? getTimeLimit() * 1_000_000 : Long.MAX_VALUE;
            // Time already spent building the graph and penalties is deducted, and a negative
            // remainder is clamped to zero.
            long remainingTimeNano = timeLimitNano - (System.nanoTime() - startTime);
            mc.setTimeLimit(Math.max(remainingTimeNano, 0));
        }
        mc.setSizeLimit(sizeLimit);
        mc.setPenalties(penalties);
        mc.setRandomSeed(randomSeed);
        mc.setConnectedSearch(searchOpts.isConnectedMode());
        mc.setKeepRings(searchOpts.getRingHandlingMode() == RingHandlingMode.KEEP_RINGS);
        mc.setMaxConsideredRingSize(searchOpts.getMaxConsideredRingSize());
        mc.search();
        boolean[] clique = mc.getClique();

        int[] bondMap = new int[queryMol.getBondCount()];
        Arrays.fill(bondMap, -1);
        // Each selected node contributes one pair from a query bond to a target bond; query bonds
        // in no selected node stay at -1.
        for (int i = 0; i < clique.length; i++) {
            if (clique[i]) {
                bondMap[graph.indexInQuery(i)] = graph.indexInTarget(i);
            }
        }
        return McsSearchUtil.createFeasibleResult(matcher, searchOpts, bondMap);
    }

    private int[] computePenalties(Vf2Matcher matcher, ProductGraph graph) {
        int nodeCount = graph.getN();
        int[] penalties = new int[nodeCount];

        Molecule query = matcher.getQuery();
        Molecule target = matcher.getTarget();
        int[][] ecfpHash1 = calculateEcfpHashCodes(query, matcher);
        int[][] ecfpHash2 = calculateEcfpHashCodes(target, matcher);
        int[][] bondCounts = EcfpHashCalculator.calculateNeighborhoodBondCounts(query, ecfpLevel);
        int maxScore = Math.min(query.getBondCount(), target.getBondCount());
        // Spreads the restart budget over the largest possible score, with a minimum of 1; for
        // example, 1000 restarts and 40 bonds give 25 per score point.
        int unitPenalty = Math.max(1, (int) (restartCountLimit * ECFP_POWER / maxScore));

        for (int node = 0; node < nodeCount; node++) {
            int i = graph.indexInQuery(node);
            int j = graph.indexInTarget(node);
            MolBond b1 = query.getBond(i);
            MolBond b2 = target.getBond(j);

            // The first orientation maps atom1 to atom1 and atom2 to atom2, and it is scored only
            // when both end atom pairs match.
            int score1a = -1;
            int score1b = -1;
            MolAtom u1, v1, u2, v2;
            u1 = b1.getAtom1();
            v1 = b1.getAtom2();
            u2 = b2.getAtom1();
            v2 = b2.getAtom2();
            if (matcher.match(u1, u2) && matcher.match(v1, v2)) {
                int ui1 = query.indexOf(u1);
                int vi1 = query.indexOf(v1);
                int ui2 = target.indexOf(u2);
                int vi2 = target.indexOf(v2);
                // Finds the last ECFP level at which the two atoms still hash alike; the query
                // atom's bond count at that level is the score, or -1 when even level 0 differs.
                int ka = findFirstDifference(ecfpHash1[ui1], ecfpHash2[ui2]) - 1;
                score1a = ka >= 0 ? bondCounts[ui1][ka] : -1;
                int kb = findFirstDifference(ecfpHash1[vi1], ecfpHash2[vi2]) - 1;
                score1b = kb >= 0 ? bondCounts[vi1][kb] : -1;
            }

            // The second orientation swaps the target bond's atoms.
            int score2a = 0;
            int score2b = 0;
            u1 = b1.getAtom1();
            v1 = b1.getAtom2();
            u2 = b2.getAtom2();
            v2 = b2.getAtom1();
            if (matcher.match(u1, u2) && matcher.match(v1, v2)) {
                int ui1 = query.indexOf(u1);
                int vi1 = query.indexOf(v1);
                int ui2 = target.indexOf(u2);
                int vi2 = target.indexOf(v2);
                int ka = findFirstDifference(ecfpHash1[ui1], ecfpHash2[ui2]) - 1;
                score2a = ka >= 0 ? bondCounts[ui1][ka] : -1;
                int kb = findFirstDifference(ecfpHash1[vi1], ecfpHash2[vi2]) - 1;
                score2b = kb >= 0 ? bondCounts[vi1][kb] : -1;
            }

            // Each orientation is as good as its weaker end atom, and the better orientation wins;
            // for example, ends scoring 4 and 7 against ends scoring 5 and 5 give 5.
            int score = Math.max(Math.min(score1a, score1b), Math.min(score2a, score2b));
            // The score is negated so nodes with larger agreeing neighbourhoods get lower
            // penalties; with a unit of 25, a score of 5 gives -125.
            penalties[node] = -score * unitPenalty;
        }
        return penalties;
    }

    private int[][] calculateEcfpHashCodes(Molecule mol, Vf2Matcher matcher) {
        int[] atomHashCodes = new int[mol.getAtomCount()];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            atomHashCodes[i] = matcher.getHashCode(mol.getAtom(i));
        }
        int[] bondHashCodes = new int[mol.getBondCount()];
        // Without bond type matching, every bond hash holds the same value, so bond types cannot
        // split neighbourhoods.
        if (searchOpts.isBondTypeMatching()) {
            for (int j = 0; j < mol.getBondCount(); j++) {
                bondHashCodes[j] = mol.getBond(j).getType();
            }
        }
        return EcfpHashCalculator.calculateNeighborhoodHashCodes(mol, atomHashCodes, bondHashCodes, ecfpLevel);
    }

    /**
     * Returns the first index where the arrays differ, or the length when every compared entry
     * agrees, so callers that subtract 1 get the deepest shared level.
     */
    private static int findFirstDifference(int[] array1, int[] array2) {
        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) {
                return i;
            }
        }
        return array1.length;
    }
}
