/*
 * Walks the root chemistry node and feeds its contents into a single MoleculeBuilder. Only the
 * OBJECTS child does any work. Its children go to the atom, bond and molecule parsers in a first
 * pass, and superatoms follow in a second pass. The two maps are owned here and shared: atom
 * parsing fills atoms by identity id, bond parsing reads it and fills atomsToBonds by bond id, and
 * superatom parsing receives both.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.common.util.Pair;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.marvin.io.formats.accord.AccordConstants.AccordObjectTypes;
import beldetia.marvin.io.formats.accord.AccordConstants.AtomTypes;
import beldetia.marvin.io.formats.accord.AccordConstants.BondTypes;
import beldetia.marvin.io.formats.accord.AccordConstants.SuperatomProperties;

import java.util.HashMap;
import java.util.Map;

public class AccordChemistryParser<A, B> {

  private final AccordTreeNode node;
  private final MoleculeBuilder<A, B> builder;
  /**
   * HashMap keyed by atom identity id; a repeated id replaces the earlier atom, and atoms without
   * an identity share the key -1.
   */
  private final Map<Integer, A> atoms;
  private final Map<Integer, Pair<A, A>> atomsToBonds;

  public AccordChemistryParser(AccordTreeNode node, MoleculeBuilder<A, B> builder) {
    this.node = node;
    this.builder = builder;
    atoms = new HashMap<>();
    atomsToBonds = new HashMap<>();
  }

  public void parse() {
    // VERSION and INFORMATION are dispatched but their handlers do nothing.
    for (var child : node.getChildren()) {
      switch (child.getType()) {
        case AccordObjectTypes.VERSION -> parseVersion(child);
        case AccordObjectTypes.INFORMATION -> parseInformation(child);
        case AccordObjectTypes.OBJECTS -> parseObject(child);
        default -> {
          // Unknown fields ignored
        }
      }
    }
  }

  private void parseObject(AccordTreeNode node) {

    // Bonds resolve atoms already in the map, so within this pass an atom must come before any
    // bond that references it.
    for (var objectNode : node.getChildren()) {
      switch (objectNode.getType()) {
        // AtomTypes.OBJ_TYPE equals AccordObjectTypes.ATOM; plain, R and star atoms all go through
        // the same atom parser.
        case AccordObjectTypes.R_ATOM, AtomTypes.OBJ_TYPE, AccordObjectTypes.STAR_ATOM -> {
          parseAtom(objectNode);
        }
        // Hydrogen bonds are parsed exactly like ordinary bonds.
        case BondTypes.OBJ_TYPE, AccordObjectTypes.HYDROGEN_BOND -> {
          parseBond(objectNode);
        }
        case AccordObjectTypes.MOLECULE -> {
          parseMolecule(objectNode);
        }
        default -> {
          // Unknown fields ignored
        }
      }
    }
    // Superatoms should be parsed after all other
    // nodes ensuring that atoms and bonds already exist
    for (var objectNode : node.getChildren()) {
      // SuperatomProperties.OBJ_TYPE equals AccordObjectTypes.SUPERATOM.
      switch (objectNode.getType()) {
        case SuperatomProperties.OBJ_TYPE -> {
          parseSuperatom(objectNode);
        }
        default -> {
          // Unknown fields ignored
        }
      }
    }
  }

  private void parseSuperatom(AccordTreeNode superatomNode) {
    var superatomParser = new AccordSuperatomParser<>(superatomNode, builder, atoms, atomsToBonds);
    superatomParser.parse();
  }

  private void parseAtom(AccordTreeNode atomNode) {
    var atomParser = new AccordAtomParser<>(atomNode, builder);
    var atomReference = atomParser.parse();
    var atomID = atomParser.getAtomId();

    // The reference returned by the builder is stored under the identity id that bond PARENTS
    // refer to.
    atoms.put(atomID, atomReference);
  }

  private void parseBond(AccordTreeNode bondNode) {
    var bondParser = new AccordBondParser<>(bondNode, builder, atoms, atomsToBonds);
    bondParser.parse();
  }

  private void parseMolecule(AccordTreeNode moleculeNode) {
    AccordMoleculeParser<A, B> moleculeParser = new AccordMoleculeParser<>(moleculeNode, builder);
    moleculeParser.parse();
  }

  private void parseInformation(AccordTreeNode node) {
    // Information node is not used
  }

  private void parseVersion(AccordTreeNode child) {
    // Version node is not used
  }

}
