/*
 * Represents a bond whose ends are lists of candidate atoms rather than single atoms, and relies
 * on DefaultBondLike for its reference id and type. Both atom lists are copied on construction and
 * on every read, so the atoms can only be chosen when the bond is created.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.PositionVariationBond;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class DefaultPositionVariationBond extends DefaultBondLike implements PositionVariationBond {

    private final List<Atom> startAtoms;
    private final List<Atom> endAtoms;

    DefaultPositionVariationBond(final String referenceId,
            final List<Atom> startAtoms,
            final List<Atom> endAtoms,
            final BondType type) {
        super(referenceId, type);
        this.startAtoms = new ArrayList<>(startAtoms);
        this.endAtoms = new ArrayList<>(endAtoms);
    }

    @Override
    public List<Atom> getStartAtoms() {
        return new ArrayList<>(startAtoms);
    }

    @Override
    public List<Atom> getEndAtoms() {
        return new ArrayList<>(endAtoms);
    }

    @Override
    public String toString() {
        return "PositionVariationBond of type " + this.getType()
                + " from atoms {"
                + this.getStartAtoms().stream()
                        .map(atom -> ((DefaultAtom) atom).toString(false))
                        .collect(Collectors.joining(", ")) + "} to atoms {"
                + this.getEndAtoms().stream()
                        .map(atom -> ((DefaultAtom) atom).toString(false))
                        .collect(Collectors.joining(", ")) + "}";
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isConnectedTo(Atom atom) {
        return this.getStartAtoms().contains(atom) || this.getEndAtoms().contains(atom);
    }
}
