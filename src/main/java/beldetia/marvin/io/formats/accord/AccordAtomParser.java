/*
 * Builds one atom from an atom tree node through an AtomBuilder that it gets from the molecule
 * builder. parse first reads the node's own properties (charge, radical, mass number and symbol),
 * then walks the child nodes for 2D coordinates and the identity id, and then adds the atom.
 * getAtomId is meaningful only after parse, because atomId is filled in while the children are
 * walked.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.common.util.StringTools;
import beldetia.core.builders.AtomBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.formats.util.ConversionUtil;
import beldetia.marvin.io.formats.accord.AccordConstants.AccordObjectTypes;
import beldetia.marvin.io.formats.accord.AccordConstants.AtomCoordinates;
import beldetia.marvin.io.formats.accord.AccordConstants.AtomIdentityTypes;
import beldetia.marvin.io.formats.accord.AccordConstants.AtomTypes;
import beldetia.struc.AtomProperty.Radical;
import beldetia.struc.AtomPropertyType.QueryAtom;
import beldetia.struc.PeriodicSystem;

import java.util.Iterator;
import java.util.Map;

public class AccordAtomParser<A, B> {

  private final AccordTreeNode atomNode;

  private final AtomBuilder<A> atomBuilder;
  /**
   * Stays -1 unless an identity child with an ID property is found, so an atom without one is
   * keyed under -1 by the caller.
   */
  private int atomId = -1;

  public AccordAtomParser(AccordTreeNode atomNode, MoleculeBuilder<A, B> creator) {
    this.atomNode = atomNode;
    // Each parser instance owns one AtomBuilder and therefore yields one atom per parse call.
    atomBuilder = creator.createAtomBuilder();
  }

  public A parse() {
    Iterator<Map.Entry<Integer, byte[]>> iterator = atomNode.getPropertyIterator();
    while (iterator.hasNext()) {
      var property = iterator.next();
      // SPIN is not handled here; parseRadical fetches it directly, so the radical is resolved
      // whether SPIN comes before or after RADICAL.
      switch (property.getKey()) {
        case AtomTypes.CHARGE -> parseCharge(property.getValue());
        case AtomTypes.RADICAL -> parseRadical(property.getValue());
        case AtomTypes.MASS -> parseIsotope(property.getValue());
        case AtomTypes.SYMBOL -> parseSymbol(property.getValue());
        default -> {
          // Other properties ignored
        }
      }
    }
    // Children are read after the node's own properties, so coordinates and identity are applied
    // after symbol, charge and the rest.
    parseAtomProperties();
    return atomBuilder.add();
  }

  private void parseAtomProperties() {
    for (var atomChild : atomNode.getChildren()) {
      if (atomChild.getType() == AccordObjectTypes.COORDINATES
          || atomChild.getType() == AccordObjectTypes.R_ATOM_COORDINATES
          || atomChild.getType() == AccordObjectTypes.STAR_ATOM_COORDINATES) {
        // A coordinate child that lacks an X or Y property leaves that axis at 0, so an empty
        // child places the atom at the origin.
        double xCoord = 0;
        double yCoord = 0;
        Iterator<Map.Entry<Integer, byte[]>> iterator = atomChild.getPropertyIterator();
        while (iterator.hasNext()) {
          var property = iterator.next();
          switch (property.getKey()) {
            case AtomCoordinates.XCOORD -> {
              // The property bytes are joined into an int and reinterpreted as IEEE 754 float bits
              // rather than converted numerically.
              xCoord = Float.intBitsToFloat(ConversionUtil.joinToInt(property.getValue()));
            }
            case AtomCoordinates.YCOORD -> {
              // The y value is stored with its sign flipped, so a stored 2.5 becomes -2.5.
              yCoord = -Float.intBitsToFloat(ConversionUtil.joinToInt(property.getValue()));
            }
          }
        }
        atomBuilder.setCoordinates(xCoord, yCoord);
        // Moving on to the next child lets an identity child placed after the coordinates still set
        // atomId.
        continue;
      }

      // AtomIdentityTypes.OBJ_TYPE has the same value as AccordObjectTypes.ATOM_IDENTITY; this id
      // is the key that bond PARENTS values are resolved against.
      if (atomChild.getType() == AtomIdentityTypes.OBJ_TYPE
          || atomChild.getType() == AccordObjectTypes.R_ATOM_IDENTITY
          || atomChild.getType() == AccordObjectTypes.STAR_ATOM_IDENTITY) {
        byte[] property = atomChild.getProperty(AtomIdentityTypes.ID);
        atomId = ConversionUtil.joinToInt(property);
      }
    }
  }

  private void parseRadical(byte[] value) {
    int radicalCount = ConversionUtil.joinToInt(value);
    // Spin comes from the same node, independent of iteration position.
    int spin = ConversionUtil.joinToInt(atomNode.getProperty(AtomTypes.SPIN));

    Radical radical = createRadical(radicalCount, spin);
    atomBuilder.setRadical(radical);
  }

  private void parseIsotope(byte[] value) {
    int massNo = ConversionUtil.joinToInt(value);
    atomBuilder.setIsotope(massNo);
  }

  private void parseCharge(byte[] value) {
    int charge = ConversionUtil.joinToInt(value);
    atomBuilder.setCharge(charge);
  }

  private void parseSymbol(byte[] value) {
    // Decoded with the platform default charset.
    var symbol = new String(value);
    if (atomNode.getType() == AccordObjectTypes.R_ATOM) {
      atomBuilder.setQueryAtom(QueryAtom.R);
      // Drops the leading character of an R-atom symbol: "R2" gives "2" and R-group id 2, while a
      // bare "R" gives "" and sets no id.
      var number = symbol.substring(1);
      if (!number.isEmpty() && StringTools.isNumeric(number)) {
        atomBuilder.setRgroupId(Integer.parseInt(number));
      }
    } else if (atomNode.getType() == AccordObjectTypes.STAR_ATOM) {
      atomBuilder.setQueryAtom(QueryAtom.STAR);
    } else {
      // Ordinary atoms are resolved by element symbol to an atomic number.
      int atNo = PeriodicSystem.findAtomicNumber(symbol);
      atomBuilder.setAtomicNumber(atNo);
    }
  }

  /**
   * Only the listed count/spin pairs produce a radical. Count 1 is monovalent whatever the spin,
   * count 2 with spin 3 gives a divalent triplet, and count 2 with spin 2 (or any count above 3)
   * falls back to NO_RADICAL.
   */
  private Radical createRadical(int radicalCount, int spin) {
    Radical radical = Radical.NO_RADICAL;
    if (radicalCount == 1) {
      radical = Radical.MONOVALENT;
    } else if (radicalCount == 2 && spin == 1) {
      radical = Radical.DIVALENT_SINGLET;
    } else if (radicalCount == 2 && spin == 3) {
      radical = Radical.DIVALENT_TRIPLET;
    } else if (radicalCount == 3 && spin == 2) {
      radical = Radical.TRIVALENT_DOUBLET;
    } else if (radicalCount == 3 && spin == 4) {
      radical = Radical.TRIVALENT_QUARTET;
    }

    return radical;
  }

  public int getAtomId() {
    return atomId;
  }
}
