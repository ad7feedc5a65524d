package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.noamtoccl.group.NoamGroupConverterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.Optional;

/**
 * Interface for the converter factory which holds Converters that transform Noam objects to equivalent CCL objects.
 */
public interface NoamConverterFactory {

  /**
   * Returns a converter that transforms Noam {@link Atom}s to CCL {@link MolAtom}s.
   *
   * @return the converter transforming {@link Atom}s to {@link MolAtom}s
   */
  Converter<Atom, MolAtom> getAtomConverter();

  /**
   * Returns a converter that transforms Noam {@link Bond}s to CCL {@link MolBond}s.
   *
   * @return the converter transforming {@link Bond}s to {@link MolBond}s
   */
  Converter<Bond, MolBond> getBondConverter();

  /**
   * Returns a converter that transforms Noam {@link Group}s to CCL {@link Sgroup}s.
   *
   * @param converterContext the {@link NoamGroupConverterContext} used by the converter
   * @return the converter transforming {@link Group}s to {@link Sgroup}s
   */
  Converter<Group, Sgroup> getGroupConverter(NoamGroupConverterContext converterContext);

  /**
   * Returns a converter that transforms a Noam {@link Molecule} to a CCL {@link beldetia.struc.Molecule}.
   *
   * @return a converter transforming {@link Molecule}s to {@link beldetia.struc.Molecule}s
   */
  Converter<Molecule, beldetia.struc.Molecule> getMoleculeConverter();

  /**
   * Returns a converter that transforms a Noam {@link MarkushStructure} to a CCL {@link RgMolecule}.
   *
   * @return a converter transforming {@link MarkushStructure}s to {@link RgMolecule}s
   */
  Converter<MarkushStructure, RgMolecule> getMarkushConverter();

  /**
   * Returns a converter that transforms a Noam {@link Reaction} to a CCL {@link RxnMolecule}.
   *
   * @return a converter transforming {@link Reaction}s to {@link RxnMolecule}s
   */
  Converter<Reaction, RxnMolecule> getReactionConverter();

  /**
   * Returns a converter that creates CCL {@link MObject}s based on {@link GraphicalElement}s.
   *
   * @return a converter that converts {@link GraphicalElement}s to {@link MObject}s
   */
  Converter<GraphicalElement, Optional<MObject>> getGraphicalConverter();

  /**
   * Returns a converter that applies the stereo information of a Noam {@link Molecule} to its CCL counterpart.
   *
   * @return the stereo converter
   */
  Converter<Molecule, Void> getStereoConverter();

}
