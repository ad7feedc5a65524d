package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Structure;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collects atoms that belong to groups nested anywhere below a structure.
 */
public class NoamAtomFinder {

    public Set<Atom> getExcludedAtoms(Structure structure) {
        return getExcludedAtomStream(structure).collect(Collectors.toSet());
    }

    /**
     * Recurses through all group levels; atoms of deeper groups appear both from their parent
     * group and from their own level, which the returned set collapses.
     */
    private Stream<Atom> getExcludedAtomStream(Structure structure) {
        return Stream.concat(getDirectExcludedAtomStream(structure),
                // get the indirectly excluded atoms
                structure.getGroups()
                         .stream()
                         .flatMap(this::getExcludedAtomStream));
    }

    /**
     * Gets the atoms which are excluded from this structure, i.e. the atoms
     * of its sub structures.
     * 
     * @param structure
     *            The structure
     * @return the stream of excluded atoms
     */
    private Stream<Atom> getDirectExcludedAtomStream(Structure structure) {
        // (= all atoms of the sub structures)
        return structure.getGroups()
                        .stream()
                        .flatMap(Structure::getAtoms);
    }
}
