/*
 * Turns a coordinate bond whose first atom is a multicenter into a ComplexCoordinateBond.
 * validateBondType rejects bonds that have no multicenter end or no coordinate flag. convertBond
 * expands the start into the atoms the mediator already holds for that multicenter and keeps the
 * multicenter's own position as a custom start location.
 */
package com.beldetia.noam.connector.ccltonoam.bond;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclPointConverter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.geom.Point;

import java.util.List;

/**
 * {@link ComplexCoordinateBond} converter.
 */
public class CclComplexCoordinationBondConverter extends CclBondLikeConverter<ComplexCoordinateBond> {

  public CclComplexCoordinationBondConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  protected ComplexCoordinateBond convertBond(MolBond cclBond, String referenceId) {
    MolAtom atom1 = cclBond.getAtom1();
    MolAtom atom2 = cclBond.getAtom2();
    // The multicenter must be atom1 here. If the mediator has no atom list for atom1, the
    // conversion stops with IllegalStateException, so those member atoms must be converted before
    // this bond.
    List<Atom> startAtoms = mediator.getAtomsForMulticenterAtom(atom1)
        .orElseThrow(() -> new IllegalStateException("No atoms are converted for multicenter (start) atom"));

    // The end atom is the already converted counterpart of atom2, looked up through the mediator
    // rather than created.
    Atom endAtom = mediator.get(atom2);
    ComplexCoordinateBond complexCoordinateBond = COMPONENT_FACTORY
        .createComplexCoordinateBond(referenceId, startAtoms, endAtom);

    // The multicenter has no single atom in the result, so its drawn position is kept only as a
    // display property on the bond.
    Point startLocation = CclPointConverter.INSTANCE.convert(atom1.getLocation());
    customDisplayProperties.setStartLocation(complexCoordinateBond, startLocation);

    return complexCoordinateBond;
  }

  @Override
  protected void validateBondType(MolBond cclBond) {
    MolAtom atom1 = cclBond.getAtom1();
    MolAtom atom2 = cclBond.getAtom2();

    // 137 is the atomic number used for multicenter atoms
    if(atom1.getAtno() != 137 && atom2.getAtno() != 137){
      throw new IllegalStateException("ccl bond that is not connected to multicenter, cannot be converted to ComplexCoordinateBond");
    }

    // This check runs after the multicenter test, so a bond with no multicenter reports the
    // multicenter error even when it is also non-coordinate.
    if (!cclBond.isCoordinate()) {
      throw new IllegalStateException("bond type must be Coordinate");
    }
  }
}
