/*
 * Finds the first bond in a molecule's bond list whose reference id equals the given id exactly
 * and case-sensitively.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Molecule;

import java.util.Optional;

class BondInMoleculeFinder implements InContainerFinder<Molecule, Bond> {

    @Override
    public Optional<Bond> find(Molecule container, String referenceId) {
        // A null id throws instead of giving an empty result.
        if (referenceId == null) {
            throw new IllegalArgumentException("Reference id cannot be null");
        }
        return container.getBonds().stream()
                .filter(b -> referenceId.equals(b.getReferenceId()))
                .findFirst();
    }

}
