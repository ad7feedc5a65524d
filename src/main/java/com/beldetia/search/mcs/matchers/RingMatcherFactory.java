/*
 * Holds a ring-size limit and builds a new RingMatcher for each query/target pair, so ring flags
 * are computed afresh for every pair passed to create.
 */
package com.beldetia.search.mcs.matchers;

import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsCustomMatcher;
import com.beldetia.search.mcs.McsCustomMatcherFactory;

/**
 * Factory for {@link RingMatcher}
 */
public final class RingMatcherFactory implements McsCustomMatcherFactory {
    private final int maxConsideredRingSize;

    public RingMatcherFactory(int maxConsideredRingSize)  {
        this.maxConsideredRingSize = maxConsideredRingSize;
    }

    @Override
    public McsCustomMatcher create(Molecule query, Molecule target) {
        // Nothing is cached between calls, and each call pays for two ring analyses.
        return new RingMatcher(query, target, maxConsideredRingSize);
    }
}
