package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.List;

/**
 * A configurator used to configure a head of a repeating group. The head consists of all "head" bonds of the
 * corresponding structure repetition.
 *
 * @see RepeatingGroup
 */
public final class HeadBondConfigurator implements RepeatingGroupConfigurator {

    private final BuilderStorage storage;
    private final List<String> headBondReferences;

    /**
     * Constructs a new HeadBondConfigurator. A list of references to head bonds of the corresponding repeating group is needed.
     * An {@link IllegalArgumentException} is thrown if some of the specified reference identifiers in the given list is blank.
     *
     * @param storage storage in which the head bonds will be searched
     * @param headBondReferences a list of reference identifiers to head bonds
     *
     * @throws IllegalArgumentException if some of the reference identifiers in the given list of all head bonds is blank
     */
    public HeadBondConfigurator(BuilderStorage storage, List<String> headBondReferences) {
        this.storage = storage;
        this.headBondReferences = headBondReferences;
        // Blank identifiers are rejected early, in the constructor, so the error surfaces before
        // any group is configured. A null element fails here with a NullPointerException instead.
        headBondReferences.forEach(id -> {
            if (id.isBlank()) {
                throw new IllegalArgumentException("repetition.head must be a string between string operators");
            }
        });
    }

    @Override
    public void configure(RepeatingGroup subject) {
        // Bonds are resolved in list order when configure runs, so each must exist in storage by
        // then. An empty list sets an empty head.
        List<Bond> bonds = headBondReferences.stream()
            .map(headId -> storage.getElement(headId, Bond.class))
            .toList();
        subject.setHead(bonds);
    }
}
