package com.beldetia.noam.model;

import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.elements.Element;

import java.util.List;
import java.util.Objects;

/**
 * Atom list query of an atom: the atom matches any of ({@link AtomListType#ANY_OF}) or none of
 * ({@link AtomListType#NONE_OF}) the listed elements.
 */
public final class AtomList {
    private final AtomListType type;
    private final List<Element> atoms;

    /**
     * Creates an atom list.
     *
     * @param type the type of the list
     * @param atoms the elements of the list; the list is copied
     */
    public AtomList(AtomListType type, List<Element> atoms) {
        if (null == type) {
            throw new IllegalArgumentException("AtomListType cannot be null.");
        }
        if (null == atoms) {
            throw new IllegalArgumentException("Atoms of the atom list cannot be null.");
        }
        this.type = type;
        this.atoms = List.copyOf(atoms);
    }

    public AtomListType getType() {
        return type;
    }

    /**
     * The elements in the order given, unmodifiable.
     */
    public List<Element> getAtoms() {
        return atoms;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AtomList that = (AtomList) o;
        return type == that.type && atoms.equals(that.atoms);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, atoms);
    }
}
