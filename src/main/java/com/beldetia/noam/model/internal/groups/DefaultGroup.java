/*
 * Base for the groups in this package: a structure whose atoms and bonds must already belong to
 * its parent structure. Each add method first checks membership in the direct parent and only then
 * delegates to DefaultStructure, so a failed check leaves the group unchanged. Parents may
 * themselves be groups, and getRoot climbs that chain to the enclosing molecule.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.internal.DefaultStructure;
import com.beldetia.noam.model.internal.GraphImplementationConnector;

import java.util.stream.Collectors;

/**
 * A group is a substructure of a {@link Molecule} that contains atoms and bonds of its parent structure.
 *
 */
abstract class DefaultGroup extends DefaultStructure implements Group {
    private final String referenceId;
    /**
     * Set only in the constructors; no method here changes it.
     */
    private Structure parent;

    /**
     * Uses the supplied graph connector as the group's storage; the other constructor relies on
     * DefaultStructure's no-argument constructor.
     */
    DefaultGroup(String referenceId, Structure parent, GraphImplementationConnector<Atom, Bond> graph) {
        super(graph);
        this.referenceId = referenceId;
        this.parent = parent;
    }

    DefaultGroup(String referenceId, Structure parent) {
        this.referenceId = referenceId;
        this.parent = parent;
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public Structure getParent() {
        return parent;
    }

    @Override
    public Molecule getRoot() {
        Structure root = getParent();
        // Climbs while the current structure is a group; for a group whose parent is an
        // abbreviation inside a molecule, one loop step reaches the molecule.
        while (root instanceof Group) {
            root = ((Group) root).getParent();
        }

        // The topmost non-group structure is cast to Molecule, so a chain ending in any other
        // structure type throws ClassCastException; a null parent yields null.
        return (Molecule) root;
    }

    @Override
    public void addAtom(Atom atom) {
        // Only the direct parent is checked, so a nested group's atoms must belong to the
        // enclosing group, not merely to the molecule.
        checkParentAtom(parent, atom);
        super.addAtom(atom);
    }

    @Override
    public void addBond(Bond bond) {
        checkParentBond(parent, bond);
        super.addBond(bond);
    }

    @Override
    public void addPositionVariationBond(PositionVariationBond positionVariationBond) {
        checkParentPositionVariationBond(parent, positionVariationBond);
        super.addPositionVariationBond(positionVariationBond);
    }

    @Override
    public void addComplexCoordinateBond(ComplexCoordinateBond complexCoordinateBond) {
        checkParentComplexCoordinateBond(parent, complexCoordinateBond);
        super.addComplexCoordinateBond(complexCoordinateBond);
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        // Overload resolution uses the static type DefaultGroup, so the subclasses here, which
        // don't override accept, all reach the same visit overload.
        visitor.visit(this);
    }

    private void checkParentAtom(Structure parent, Atom atom) {
        if (!parent.contains(atom)) {
            throw new IllegalArgumentException(
                String.format("Atom with referenceId %s is not in parent structure.", atom.getReferenceId())
            );
        }
    }

    private void checkParentBond(Structure parent, Bond bond) {
        // Membership is tested with contains on the parent's bond list, so this check relies on
        // Bond equality.
        if (!parent.getBonds().contains(bond)) {
            throw new IllegalArgumentException(
                String.format("Bond with referenceId %s is not in parent structure.", bond.getReferenceId())
            );
        }
    }

    private void checkParentPositionVariationBond(Structure parent, PositionVariationBond positionVariationBond) {
        if (!parent.getPositionVariationBonds().contains(positionVariationBond)) {
            throw new IllegalArgumentException(
                String.format("Position variation bond with referenceId %s is not in parent structure.", positionVariationBond.getReferenceId())
            );
        }
    }

    private void checkParentComplexCoordinateBond(Structure parent, ComplexCoordinateBond complexCoordinateBond) {
        if (!parent.getComplexCoordinateBonds().contains(complexCoordinateBond)) {
            throw new IllegalArgumentException(
                String.format("Complex coordinate bond with referenceId %s is not in parent structure.",
                    complexCoordinateBond.getReferenceId())
            );
        }
    }

    @Override
    public String toString() {
        // Lists the group's reference id, then the reference ids of its atoms and of its bonds,
        // each list on its own tab-indented line.
        return new StringBuilder()
                .append("Group (")
                .append(referenceId)
                .append("): ").append(System.lineSeparator())
                .append("\tAtoms: ")
                .append(getAtoms().map(Referenceable::getReferenceId).collect(Collectors.joining(", ")))
                .append(System.lineSeparator())
                .append("\tBonds: ")
                .append(getBonds().stream().map(Referenceable::getReferenceId).collect(Collectors.joining(", ")))
                .append(System.lineSeparator()).toString();
    }
}
