/*
 * Models a group that carries a positive multiplicity factor on top of an ordinary group. The
 * reference id, parent, atoms, subgroups, the three kinds of bonds and the label all live in a
 * wrapped DefaultGeneralGroup, and each of those methods forwards to it unchanged. Only the
 * multiplicity is kept here. It starts at 1 and can be replaced through a setter that checks its
 * range.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.MultipleGroup;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

final class DefaultMultipleGroup implements MultipleGroup {

    /**
     * Created once in the constructor with the same reference id and parent, and never replaced.
     * It holds no multiplicity, so no forwarded method reflects that value.
     */
    private final DefaultGeneralGroup delegate;

    /**
     * Defaults to 1 so that a group whose multiplicity is never set still counts as a single
     * occurrence.
     */
    private float multiplicity = 1f;

    DefaultMultipleGroup(String referenceId, Structure parent) {
        delegate = new DefaultGeneralGroup(referenceId, parent);
    }

    @Override
    public float getMultiplicity() {
        return multiplicity;
    }

    @Override
    public void setMultiplicity(float multiplicity) {
        // Zero and negative values are rejected; fractional values such as 0.5 are accepted. A
        // failed call leaves the previous multiplicity in place.
        if (multiplicity <= 0) {
            throw new IllegalArgumentException("Multiplicity can only be positive");
        }
        this.multiplicity = multiplicity;
    }

    @Override
    public String getReferenceId() {
        return delegate.getReferenceId();
    }

    @Override
    public boolean contains(Group group) {
        return delegate.contains(group);
    }

    @Override
    public boolean contains(Atom atom) {
        return delegate.contains(atom);
    }

    @Override
    public List<Group> getGroups() {
        return delegate.getGroups();
    }

    @Override
    public Stream<Group> getAllGroups() {
        return delegate.getAllGroups();
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        // The visit is handled entirely by the delegate, so anything that depends on multiplicity
        // cannot be taken from what the delegate passes on.
        delegate.accept(visitor);
    }

    @Override
    public Stream<Atom> getAtoms() {
        return delegate.getAtoms();
    }

    @Override
    public List<Atom> getAtomList() {
        return delegate.getAtomList();
    }

    @Override
    public int atomCount() {
        return delegate.atomCount();
    }

    @Override
    public void addBond(Bond bond) {
        delegate.addBond(bond);
    }

    @Override
    public List<Bond> getBonds() {
        return delegate.getBonds();
    }

    @Override
    public void addPositionVariationBond(PositionVariationBond positionVariationBond) {
        delegate.addPositionVariationBond(positionVariationBond);
    }

    @Override
    public List<PositionVariationBond> getPositionVariationBonds() {
        return delegate.getPositionVariationBonds();
    }

    @Override
    public void addComplexCoordinateBond(ComplexCoordinateBond complexCoordinateBond) {
        delegate.addComplexCoordinateBond(complexCoordinateBond);
    }

    @Override
    public List<ComplexCoordinateBond> getComplexCoordinateBonds() {
        return delegate.getComplexCoordinateBonds();
    }

    @Override
    public void addAtom(Atom atom) {
        delegate.addAtom(atom);
    }

    @Override
    public Structure getParent() {
        return delegate.getParent();
    }

    @Override
    public Molecule getRoot() {
        return delegate.getRoot();
    }

    @Override
    public void addGroup(Group subgroup) {
        delegate.addGroup(subgroup);
    }

    @Override
    public Optional<String> getLabel() {
        return delegate.getLabel();
    }

    @Override
    public void setLabel(String label) {
        delegate.setLabel(label);
    }

    @Override
    public String toString() {
        return "Multiple" + super.toString();
    }
}
