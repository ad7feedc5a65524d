/*
 * Searches containers in the collector's order and returns the first element any of them yields.
 * The stream is lazy, so containers after the first hit are never searched.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.ModelElement;

import java.util.Optional;

class ModelElementFinderSupport<U extends ModelElement, T extends ModelElement> {

    private final Collector<U> collector;
    private final InContainerFinder<U, T> inContainerFinder;

    public ModelElementFinderSupport(Collector<U> collector, InContainerFinder<U, T> inContainerFinder) {
        this.collector = collector;
        this.inContainerFinder = inContainerFinder;
    }

    public Optional<T> find(String referenceId){
        // With no containers the finder never runs, so even a null id gives empty.
        return collector.getStream()
                .map(u -> inContainerFinder.find(u, referenceId))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }
}
