/*
 * Holds a named R-definition as a mutable list of alternative molecules. Callers add or remove
 * alternatives and read them through a read-only view. They call validateNotEmpty when at least
 * one alternative is required.
 */
package com.beldetia.noam.model.markush;

import com.beldetia.noam.model.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RDefinition {

    private final String name;
    /**
     * R-definition's alternatives.
     */
    private final List<Molecule> alternatives;

    public RDefinition(String name) {
        Objects.requireNonNull(name, "Rdefinition name must not be null");
        this.name = name;
        alternatives = new ArrayList<>();
    }

    public void addAlternative(Molecule alternative) {
        // Null alternatives are silently ignored rather than rejected. Duplicates are kept, so the
        // same molecule can appear twice.
        if (null != alternative) {
            alternatives.add(alternative);
        }
    }

    public boolean removeAlternative(Molecule alternative) {
        if (null != alternative) {
            // Removes only the first equal entry, so a molecule added twice needs two calls to
            // remove. Null always gives false.
            return alternatives.remove(alternative);
        }
        return false;
    }

    public List<Molecule> getAlternatives() {
        // A read-only view, not a snapshot: later addAlternative calls show through it.
        return Collections.unmodifiableList(alternatives);
    }

    public void validateNotEmpty() {
        if (alternatives.isEmpty()) {
            throw new IllegalStateException(String.format("RDefinition %s has no alternatives", name));
        }
    }

    public String getName() {
        return name;
    }

}
