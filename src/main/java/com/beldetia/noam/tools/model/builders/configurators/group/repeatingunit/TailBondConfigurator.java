package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.List;

/**
 * A configurator used to configure a tail of a repeating group. The tail consists of all "tail" bonds of the
 * corresponding structure repetition.
 *
 * @see RepeatingGroup
 */
public final class TailBondConfigurator implements RepeatingGroupConfigurator {

    private final BuilderStorage storage;
    private final List<String> tailBondReferences;

    /**
     * Constructs a new TailBondConfigurator. A list of references to tail bonds of the corresponding repeating group is needed.
     * An {@link IllegalArgumentException} is thrown if some of the specified reference identifiers in the given list is blank.
     *
     * @param storage storage in which the tail bonds will be searched
     * @param tailBondReferences a list of reference identifiers to tail bonds
     *
     * @throws IllegalArgumentException if some of the reference identifiers in the given list of all tail bonds is blank
     */
    public TailBondConfigurator(BuilderStorage storage, List<String> tailBondReferences) {
        this.storage = storage;
        this.tailBondReferences = tailBondReferences;
        // Blank identifiers are rejected early, in the constructor, so the error surfaces before
        // any group is configured. A null element fails here with a NullPointerException instead.
        tailBondReferences.forEach(id -> {
            if (id.isBlank()) {
                throw new IllegalArgumentException("repetition.tail must be a string between string operators");
            }
        });
    }

    @Override
    public void configure(RepeatingGroup subject) {
        // Bonds are resolved in list order when configure runs, so each must exist in storage by
        // then. An empty list sets an empty tail.
        List<Bond> bonds = tailBondReferences.stream()
            .map(tailId -> storage.getElement(tailId, Bond.class))
            .toList();
        subject.setTail(bonds);
    }
}
