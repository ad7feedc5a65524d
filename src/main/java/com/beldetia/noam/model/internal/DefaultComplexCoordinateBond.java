/*
 * Represents a coordinate bond from two or more start atoms to one end atom, and its type is
 * always COORDINATE. The start list is copied when the bond is built and again on each read, so
 * neither the caller's list nor a returned list can change the bond's atoms.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.ModelElementVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class DefaultComplexCoordinateBond extends DefaultBondLike implements ComplexCoordinateBond {

  private static final int START_ATOMS_MIN_SIZE = 2;

  private final List<Atom> startAtoms;
  private final Atom endAtom;

  DefaultComplexCoordinateBond(final String referenceId, final List<Atom> startAtoms,
      final Atom endAtom) {
    super(referenceId, BondType.COORDINATE);
    // A one-atom list throws IllegalArgumentException here, and a null list fails at size() with
    // NullPointerException.
    if (startAtoms.size() < START_ATOMS_MIN_SIZE) {
      throw new IllegalArgumentException(
          "The size of the startAtoms must be at least " + START_ATOMS_MIN_SIZE);
    }
    this.startAtoms = new ArrayList<>(startAtoms);
    this.endAtom = endAtom;
  }

  @Override
  public List<Atom> getStartAtoms() {
    return new ArrayList<>(startAtoms);
  }

  @Override
  public Atom getEndAtom() {
    return endAtom;
  }

  @Override
  public void accept(ModelElementVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String toString() {
    // Expects every start atom and the end atom to be a DefaultAtom, since each one is cast in
    // order to call toString(false).
    return "ComplexCoordinateBond from atoms {" +
        getStartAtoms().stream().map(atom -> ((DefaultAtom)atom).toString(false)).collect(
            Collectors.joining(", ")) +
        "} to atom " + ((DefaultAtom) endAtom).toString(false);
  }

}
