/*
 * Holds a group of atoms for a multicenter Sgroup, stored in a simple list in the order they were
 * added. The Group methods for bonds, position-variation bonds, complex-coordinate bonds and
 * nested groups accept input and ignore it. Their list getters return null rather than empty
 * lists, so callers must check for null before iterating. The identity and tree lookups (reference
 * id, parent and root) also return null, and accept does not call the visitor.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

class MulticenterSgroup implements Group {

    /**
     * Package-visible and mutable: other code in the package, or any holder of getAtomList, can
     * change the membership directly.
     */
    List<Atom> atoms = new ArrayList<>();

    @Override
    public void addBond(Bond bond) {
        //we intentionally do nothing. Multicenter should not contain bonds
    }

    @Override
    public List<Bond> getBonds() {
        return null;
    }

    @Override
    public void addPositionVariationBond(PositionVariationBond positionVariationBond) {

    }

    @Override
    public List<PositionVariationBond> getPositionVariationBonds() {
        return null;
    }

    @Override
    public void addComplexCoordinateBond(ComplexCoordinateBond complexCoordinateBond) {

    }

    @Override
    public List<ComplexCoordinateBond> getComplexCoordinateBonds() {
        return null;
    }

    @Override
    public void addAtom(Atom atom) {
        // Duplicates are not checked, so adding an atom twice counts it twice in atomCount.
        atoms.add(atom);
    }

    @Override
    public Stream<Atom> getAtoms() {
        return atoms.stream();
    }

    @Override
    public List<Atom> getAtomList() {
        // Returns the live backing list, so changes made through it change this group.
        return atoms;
    }

    @Override
    public int atomCount() {
        return atoms.size();
    }

    @Override
    public boolean contains(Group group) {
        // Always false, because nested groups are never stored.
        return false;
    }

    @Override
    public boolean contains(Atom atom) {
        // Membership is decided by the atom's equals, through List.contains.
        return atoms.contains(atom);
    }

    @Override
    public void addGroup(Group group) {

    }

    @Override
    public List<Group> getGroups() {
        return null;
    }

    @Override
    public Stream<Group> getAllGroups() {
        // Returns an empty stream rather than null, unlike getGroups.
        return Stream.empty();
    }

    @Override
    public void accept(ModelElementVisitor visitor) {

    }

    @Override
    public String getReferenceId() {
        return null;
    }

    @Override
    public Molecule getParent() {
        return null;
    }

    @Override
    public Molecule getRoot() {
        return null;
    }
}
