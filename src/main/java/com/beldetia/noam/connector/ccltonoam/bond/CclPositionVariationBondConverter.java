/*
 * Converts a non-coordinate bond that touches at least one multicenter into a
 * PositionVariationBond. Each end becomes either the atom list the mediator holds for a
 * multicenter or a one-element list holding the converted plain atom. Only multicenter ends get a
 * custom display location, taken from the source atom's position. Coordinate bonds are refused
 * here, which leaves them to the complex coordination converter.
 */
package com.beldetia.noam.connector.ccltonoam.bond;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.PositionVariationBond;

import java.util.List;

/**
 * {@link PositionVariationBond} converter.
 */
public class CclPositionVariationBondConverter extends CclBondLikeConverter<PositionVariationBond> {

  public CclPositionVariationBondConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  protected PositionVariationBond convertBond(MolBond cclBond, String referenceId) {
    // The bond type comes from the source bond itself, whichever end is the multicenter.
    BondType bondType = new BondTypeConverter().convert(cclBond);

    MolAtom atom1 = cclBond.getAtom1();
    MolAtom atom2 = cclBond.getAtom2();

    // Either end may be the multicenter. For example, if atom1 is a multicenter over three atoms
    // and atom2 is ordinary, startAtoms has size 3 and endAtoms has size 1.
    List<Atom> startAtoms = mediator.getAtomsForMulticenterAtom(atom1).orElseGet(() -> List.of(mediator.get(atom1)));
    List<Atom> endAtoms = mediator.getAtomsForMulticenterAtom(atom2).orElseGet(() -> List.of(mediator.get(atom2)));

    PositionVariationBond positionVariationBond = COMPONENT_FACTORY
        .createPositionVariationBond(referenceId, startAtoms, endAtoms, bondType);

    // The lookup is repeated so that only a real multicenter end gets a location; an end that fell
    // back to a single-atom list keeps its default placement.
    mediator.getAtomsForMulticenterAtom(atom1)
            .ifPresent(atoms -> customDisplayProperties
                .setStartLocation(positionVariationBond, POINT_CONVERTER.convert(atom1.getLocation())));

    mediator.getAtomsForMulticenterAtom(atom2)
            .ifPresent(atoms -> customDisplayProperties
                .setEndLocation(positionVariationBond, POINT_CONVERTER.convert(atom2.getLocation())));

    return positionVariationBond;
  }

  @Override
  protected void validateBondType(MolBond cclBond) {
    MolAtom atom1 = cclBond.getAtom1();
    MolAtom atom2 = cclBond.getAtom2();
    // 137 is the atomic number used for multicenter atoms
    if (atom1.getAtno() != 137 && atom2.getAtno() != 137) {
      throw new IllegalStateException(
          "ccl bond that is not connected to (at least one) multicenter, cannot be converted to PositionVariationBond");
    }
    // Together with the complex coordination validation, this splits multicenter bonds by the
    // coordinate flag, so each bond fits exactly one of the two converters.
    if (cclBond.isCoordinate()) {
      throw new IllegalStateException("ccl coordinate bond must be converted to ComplexCoordinateBond");
    }
  }
}
