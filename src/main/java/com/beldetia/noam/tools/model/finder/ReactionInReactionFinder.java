/*
 * Matches a reaction against itself: it is returned when its reference id equals the given id,
 * ignoring case, and a null id gives empty.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Reaction;

import java.util.Optional;

class ReactionInReactionFinder implements InContainerFinder<Reaction, Reaction> {
    @Override
    public Optional<Reaction> find(Reaction container, String referenceId) {
        return container.getReferenceId().equalsIgnoreCase(referenceId) ? Optional.of(container) : Optional.empty();
    }
}
