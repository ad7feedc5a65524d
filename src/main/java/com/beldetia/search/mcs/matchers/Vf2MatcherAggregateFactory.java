/*
 * Turns a fixed, ordered set of MCS matcher factories into a VF2 matcher factory. Each create call
 * asks every factory, in the order given, for a matcher for that query/target pair. It then wraps
 * the results in a Vf2MatcherAggregate, which checks them in that same order.
 */
package com.beldetia.search.mcs.matchers;

import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsCustomMatcherFactory;
import com.beldetia.search.vf2.Vf2CustomMatcher;
import com.beldetia.search.vf2.Vf2CustomMatcherFactory;

import java.util.Arrays;
import java.util.List;

/**
 * Factory for creating query-specific {@link Vf2MatcherAggregate} instances
 */
public final class Vf2MatcherAggregateFactory implements Vf2CustomMatcherFactory {
    private final List<McsCustomMatcherFactory> matcherFactories;

    public Vf2MatcherAggregateFactory(McsCustomMatcherFactory... matcherFactories) {
        // The varargs array is copied, so the caller cannot change the factory set afterwards.
        // With no arguments, the resulting aggregates accept every pair.
        this.matcherFactories = List.copyOf(Arrays.asList(matcherFactories));
    }

    @Override
    public Vf2CustomMatcher create(Molecule query, Molecule target) {
        // New member matchers are built on every call, so any per-pair precomputation they do is
        // repeated for each pair.
        return new Vf2MatcherAggregate(matcherFactories.stream()
                .map(f -> f.create(query, target))
                .toList());
    }
}
