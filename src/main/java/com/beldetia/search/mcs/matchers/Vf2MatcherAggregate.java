/*
 * Combines several MCS matchers into one VF2 matcher. It accepts an atom or bond pair only when
 * every member matcher accepts it, asking them in list order and stopping at the first rejection.
 * With an empty list, every pair is accepted.
 */
package com.beldetia.search.mcs.matchers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.search.mcs.McsCustomMatcher;
import com.beldetia.search.vf2.Vf2CustomMatcher;

import java.util.List;

/**
 * Class for aggregating several {@link McsCustomMatcher}s into one {@link Vf2CustomMatcher}
 */
public final class Vf2MatcherAggregate implements Vf2CustomMatcher {
    private final List<McsCustomMatcher> matchers;


    public Vf2MatcherAggregate(List<McsCustomMatcher> matchers) {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
        // affect matching. It throws on a null list or null elements.
        this.matchers = List.copyOf(matchers);
    }

    @Override
    public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
        for (McsCustomMatcher matcher : matchers) {
            // Short-circuits, so matchers after the first rejecting one are never called for this
            // pair.
            if (!matcher.match(queryAtom, targetAtom)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean match(MolBond queryBond, MolBond targetBond) {
        for (McsCustomMatcher matcher : matchers) {
            if (!matcher.match(queryBond, targetBond)) {
                return false;
            }
        }
        return true;
    }
}
