/*
 * Single factory that builds each model component by calling the matching Default constructor with
 * the arguments unchanged. It keeps no state of its own, and argument checks happen in the
 * constructors. For example, createComplexCoordinateBond with one start atom and
 * createCalculationBox with a null list both throw IllegalArgumentException from there.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.Calculation;
import com.beldetia.noam.model.CalculationBox;
import com.beldetia.noam.model.CalculationSource;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.model.electron.ElectronType;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;

public enum DefaultComponentFactory implements ComponentFactory {

  /**
   * The only constant, which makes the enum a singleton; callers reach the factory through
   * INSTANCE.
   */
  INSTANCE;

  @Override
  public ChemicalDocument createChemicalDocument() {
    return new DefaultDocument();
  }

  @Override
  public Molecule createEmptyMolecule(final String referenceId) {
    return new DefaultMolecule(referenceId);
  }

  @Override
  public Atom createAtom(String referenceId, Element element) {
    return new DefaultAtom(referenceId, element);
  }

  @Override
  public Bond createBond(final String referenceId, final Atom start, final Atom end,
      final BondType type) {
    return new DefaultBond(referenceId, start, end, type);
  }

  @Override
  public PositionVariationBond createPositionVariationBond(final String referenceId,
      final List<Atom> startAtoms, final List<Atom> endAtoms, final BondType type) {
    return new DefaultPositionVariationBond(referenceId, startAtoms, endAtoms, type);
  }

  @Override
  public ComplexCoordinateBond createComplexCoordinateBond(final String referenceId,
      final List<Atom> startAtoms, final Atom endAtom) {
    // The type is fixed to COORDINATE by the bond itself, unlike createPositionVariationBond,
    // which takes the type from the caller.
    return new DefaultComplexCoordinateBond(referenceId, startAtoms, endAtom);
  }

  @Override
  public Reaction createEmptyReaction(final String referenceId) {
    return new DefaultReaction(referenceId);
  }

  @Override
  public MarkushStructure createEmptyMarkushStructure(final String referenceId) {
    return new DefaultMarkushStructure(referenceId);
  }

  @Override
  public Electron createElectron(final String referenceId, final Atom hostAtom,
      final ElectronType type) {
    return new DefaultElectron(referenceId, hostAtom, type);
  }

  @Override
  public ElectronFlow createElectronFlow(final String referenceId, final Referenceable source,
      final Referenceable target, final ElectronFlowType type) {
    return new DefaultElectronFlow(referenceId, source, target, type);
  }

  @Override
  public Calculation createCalculation(final String results) {
    // Leaves the source null, so the result's getSource is empty; a null results string throws
    // IllegalArgumentException.
    return new DefaultCalculation(results);
  }

  @Override
  public Calculation createCalculation(final CalculationSource source, final String results) {
    // The source may be null here; only results is checked.
    return new DefaultCalculation(source, results);
  }

  @Override
  public CalculationSource createCalculationSource() {
    return new DefaultCalculationSource();
  }

  @Override
  public CalculationBox createCalculationBox(String id, final Bounds bounds,
      List<Paragraph> paragraphs, List<Atom> target, List<Calculation> calculations) {
    // All five arguments must be non-null or the box throws IllegalArgumentException, and the box
    // stores the given lists without copying them.
    return new DefaultCalculationBox(id, bounds, paragraphs, target, calculations);
  }

  @Override
  public DisplayProperties createDisplayProperties() {
    return new DefaultDisplayProperties();
  }
}
