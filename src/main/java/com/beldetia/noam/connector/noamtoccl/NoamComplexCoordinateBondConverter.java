package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Collection;

/**
 * A converter for NOAM {@link ComplexCoordinateBond} objects to CCL {@link MolBond} objects using
 * {@link MulticenterBondConverter} CCL bonds with a {@link MulticenterSgroup}.
 */
class NoamComplexCoordinateBondConverter extends MulticenterBondConverter<ComplexCoordinateBond> {

  /**
   * Creates a new {@link NoamComplexCoordinateBondConverter} using the given {@link Mediator} and {@link Molecule}
   * objects.
   *
   * @param mediator the {@link Mediator} object to be used by this converter
   * @param noamMolecule the original {@link Molecule} object
   */
  public NoamComplexCoordinateBondConverter(Mediator mediator, Molecule noamMolecule) {
    super(mediator, noamMolecule);
  }

  /**
   * Converts the given {@link ComplexCoordinateBond} to a CCL {@link MolBond} object connecting the central
   * {@link MolAtom} of a CCL {@link MulticenterSgroup}, created on the start atoms, to the end atom.
   *
   * @param complexCoordinateBond the {@link ComplexCoordinateBond} to map
   * @return the converted {@link MolBond} object
   */
  @Override
  public MolBond convert(ComplexCoordinateBond complexCoordinateBond) {
    Collection<MolAtom> cclStartAtoms = getCclAtoms(complexCoordinateBond.getStartAtoms());
    Point startLocation = mediator.getCustomDisplayProperties()
        .getDisplayProperties(complexCoordinateBond)
        .flatMap(CustomBondDisplayProperties::getStartLocation)
        .orElse(null);
    MulticenterSgroup cclGroup = createMulticenterSgroup(cclStartAtoms, startLocation);
    // The end atom is mapped directly, while the start atoms are first collected into a
    // multicenter Sgroup.
    MolAtom cclEndAtom = mediator.map(complexCoordinateBond.getEndAtom());
    // The bond starts from the Sgroup's central atom, not from any of the real start atoms.
    MolBond cclBond = createBond(cclGroup.getCentralAtom(), cclEndAtom,
        complexCoordinateBond.getType());
    // Extra properties are copied onto the single resulting bond.
    setExtraProperty(cclBond, complexCoordinateBond);
    return cclBond;
  }
}
