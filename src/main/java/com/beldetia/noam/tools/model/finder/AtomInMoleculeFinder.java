/*
 * Finds the first atom of a molecule, in the molecule's atom order, whose reference id equals the
 * given id exactly and case-sensitively.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;

import java.util.Optional;

class AtomInMoleculeFinder implements InContainerFinder<Molecule, Atom> {

    @Override
    public Optional<Atom> find(Molecule container, String referenceId) {
        // A null id throws instead of giving an empty result.
        if (referenceId == null) {
            throw new IllegalArgumentException("Reference id cannot be null");
        }
        return container.getAtoms()
                .filter(a -> referenceId.equals(a.getReferenceId()))
                .findFirst();
    }

}
