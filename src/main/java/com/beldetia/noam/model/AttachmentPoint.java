/*
 * Ties an atom to an optional bond that crosses out of its fragment; the atom is required and both
 * references are fixed at construction.
 */
package com.beldetia.noam.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;
import java.util.Optional;

public class AttachmentPoint {

    private final Atom atom;
    private final Bond crossingBond;

    public AttachmentPoint(@NotNull final Atom atom, @Nullable final Bond crossingBond) {
        // Fails fast with a NullPointerException carrying this message, so getAtom never returns
        // null.
        Objects.requireNonNull(atom, "Atom cannot be null");
        this.atom = atom;
        this.crossingBond = crossingBond;
    }

    public AttachmentPoint(@NotNull final Atom atom) {
        // Delegates with a null bond, so getCrossingBond on such a point returns an empty
        // Optional.
        this(atom, null);
    }

    public Atom getAtom() {
        return atom;
    }

    public Optional<Bond> getCrossingBond() {
        return Optional.ofNullable(crossingBond);
    }
}
