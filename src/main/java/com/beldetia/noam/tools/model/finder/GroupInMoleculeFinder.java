/*
 * Finds the first group of a molecule whose reference id either equals a given string exactly or
 * fully matches a regular expression.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;

import java.util.Optional;
import java.util.regex.Pattern;

class GroupInMoleculeFinder implements InContainerFinder<Molecule, Group> {

    @Override
    public Optional<Group> find(Molecule container, String referenceId) {
        // A null id throws instead of giving an empty result.
        if (referenceId == null) {
            throw new IllegalArgumentException("Reference id cannot be null");
        }
        return container.getAllGroups()
                .filter(g -> referenceId.equals(g.getReferenceId()))
                .findFirst();
    }

    public Optional<Group> find(Molecule container, Pattern referenceIdPattern) {
        if (referenceIdPattern == null) {
            throw new IllegalArgumentException("Reference id pattern cannot be null");
        }
        // Uses matches(), so the whole id must fit: the pattern R\d+ accepts R12, while the
        // pattern R1 rejects R12.
        return container.getAllGroups()
                .filter(g -> referenceIdPattern.matcher(g.getReferenceId()).matches())
                .findFirst();
    }
}
