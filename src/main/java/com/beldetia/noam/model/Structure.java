/*
 * Declares a container of atoms, bonds, position-variation bonds, complex coordinate bonds and
 * groups. Each kind has its own add method and getter. Atoms are read as a Stream through
 * getAtoms, or as a list through the deprecated getAtomList. The two contains overloads test
 * membership of a group or an atom.
 */
package com.beldetia.noam.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.stream.Stream;

public interface Structure {

    void addAtom(@NotNull Atom atom);

    /**
     * Returns a Stream, which can be consumed only once, so call it again for each pass.
     */
    Stream<Atom> getAtoms();

    @NotNull
    @Deprecated
    List<Atom> getAtomList();

    int atomCount();

    void addBond(@NotNull Bond bond);

    @NotNull
    List<Bond> getBonds();

    void addPositionVariationBond(@NotNull PositionVariationBond positionVariationBond);

    @NotNull
    List<PositionVariationBond> getPositionVariationBonds();

    void addComplexCoordinateBond(@NotNull ComplexCoordinateBond complexCoordinateBond);

    @NotNull
    List<ComplexCoordinateBond> getComplexCoordinateBonds();

    void addGroup(@NotNull Group group);

    @NotNull
    List<Group> getGroups();

    /**
     * Returns a Stream, unlike getGroups, which returns a List.
     */
    Stream<Group> getAllGroups();

    boolean contains(Group grp);

    boolean contains(Atom atom1);
}
