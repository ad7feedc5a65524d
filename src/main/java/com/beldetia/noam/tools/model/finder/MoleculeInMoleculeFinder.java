/*
 * Treats a molecule as matching itself when its own reference id equals the given id, ignoring
 * case; a null id simply gives empty.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Molecule;

import java.util.Optional;

class MoleculeInMoleculeFinder implements InContainerFinder<Molecule, Molecule> {

    @Override
    public Optional<Molecule> find(Molecule container, String referenceId) {
        return container.getReferenceId().equalsIgnoreCase(referenceId) ? Optional.of(container) : Optional.empty();
    }
}
