/*
 * Limits bond pairings in a maximum common substructure search to bonds whose small-ring status
 * agrees: a query bond may pair with a target bond only when both are ring bonds or both are not.
 * Atom pairs are never limited. The constructor computes one ring flag per bond for each molecule,
 * using SmallestRingMembershipFinder capped at maxConsideredRingSize. Each bond check is then two
 * array lookups by bond index. Because the flags are computed once, later edits to either molecule
 * are not reflected.
 */
package com.beldetia.search.mcs.matchers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsCustomMatcher;
import com.beldetia.search.util.SmallestRingMembershipFinder;

/**
 * Class for enforcing ring membership conditions
 */
public final class RingMatcher implements McsCustomMatcher {
    private final Molecule query;
    private final Molecule target;
    private final int maxConsideredRingSize;
    /**
     * Indexed by bond index in the molecule given to the constructor. True when the finder reports
     * the bond as a ring bond within the size limit.
     */
    private final boolean[] queryRingBond;
    private final boolean[] targetRingBond;

    public RingMatcher(Molecule query, Molecule target, int maxConsideredRingSize) {
        this.query = query;
        this.target = target;
        this.maxConsideredRingSize = maxConsideredRingSize;
        queryRingBond = computeRingMembership(query, maxConsideredRingSize);
        targetRingBond = computeRingMembership(target, maxConsideredRingSize);
    }

    @Override
    public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
        // Ring membership is a bond property, so every atom pair passes this matcher.
        return true;
    }

    @Override
    public boolean match(MolBond queryBond, MolBond targetBond) {
        // Only the two flags are compared, so two chain bonds pass just as two ring bonds do.
        return queryRingBond[query.indexOf(queryBond)] == targetRingBond[target.indexOf(targetBond)];
    }

    public int getMaxConsideredRingSize() {
        return maxConsideredRingSize;
    }

    private static boolean[] computeRingMembership(Molecule mol, int maxConsideredRingSize) {
        SmallestRingMembershipFinder ringFinder = new SmallestRingMembershipFinder(mol, maxConsideredRingSize);
        boolean[] res = new boolean[mol.getBondCount()];
        for (int i = 0; i < mol.getBondCount(); ++i) {
            res[i] = ringFinder.isRingBond(i);
        }
        return res;
    }
}
