/*
 * Builds Vf2QueryForwardingMatchers that all share the same fixed index maps into queryToMatch.
 * The wrapped factory is called with queryToMatch, not with the query passed to create. Any
 * per-pair setup of the inner matcher is therefore done on the molecule whose elements it will
 * actually receive.
 */
package com.beldetia.search.mcs.matchers;

import beldetia.struc.Molecule;

import com.beldetia.search.vf2.Vf2CustomMatcher;
import com.beldetia.search.vf2.Vf2CustomMatcherFactory;

/**
 * Factory to {@link Vf2QueryForwardingMatcher}
 */
public final class Vf2QueryForwardingMatcherFactory implements Vf2CustomMatcherFactory {
    private final Vf2CustomMatcherFactory matcherFactory;
    private final Molecule queryToMatch;
    private final int[] atomMap;
    private final int[] bondMap;

    public Vf2QueryForwardingMatcherFactory(
            Vf2CustomMatcherFactory matcherFactory,
            Molecule queryToMatch,
            int[] atomMap,
            int[] bondMap
    ) {
        this.matcherFactory = matcherFactory;
        this.queryToMatch = queryToMatch;
        // Cloned here and cloned again by each matcher, so no matcher shares an array with the
        // caller or with another matcher.
        this.atomMap = atomMap.clone();
        this.bondMap = bondMap.clone();
    }

    @Override
    public Vf2CustomMatcher create(Molecule query, Molecule target) {
        // The create arguments supply only the target to the inner factory. The query argument is
        // kept solely for translating indices.
        return new Vf2QueryForwardingMatcher(
                matcherFactory.create(queryToMatch, target),
                query,
                queryToMatch,
                atomMap,
                bondMap
        );
    }
}
