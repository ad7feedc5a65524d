/*
 * Turns one bond node into a bond. parse collects the bond order, wedge stereo and double-bond
 * stereo from the node's properties. createBuilder then reads the first child as the identity,
 * which supplies the bond id and two atom ids. It looks those ids up in the shared atom map,
 * records the endpoint pair under the bond id in atomsToBonds, and builds the bond. The atom map
 * must already hold the referenced atoms; an unknown id yields a null endpoint from the map.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.common.util.Pair;
import beldetia.core.builders.BondBuilder;
import beldetia.core.builders.MoleculeBuilder;
import beldetia.formats.util.ConversionUtil;
import beldetia.marvin.io.formats.accord.AccordConstants.IdentityTypes;
import beldetia.struc.BondPropertyType;
import beldetia.struc.BondType;
import beldetia.struc.StereoType;

import java.util.Iterator;
import java.util.Map;

public class AccordBondParser<A, B> {

  private final AccordTreeNode bondNode;
  /**
   * Assigned in createBuilder; setStereo uses it, so it must run only after the builder exists.
   */
  private BondBuilder<B> builder;
  private final MoleculeBuilder<A, B> creator;
  /**
   * Keyed by atom identity id and filled by the atom pass of the chemistry parser.
   */
  private final Map<Integer, A> atoms;
  /**
   * Keyed by bond id; written here and later handed to the superatom parser by the chemistry
   * parser.
   */
  private final Map<Integer, Pair<A, A>> atomsToBonds;

  /**
   * Integer representation of bond stereo types in the CXN format: 1 - up; 2 - down; 3 - wavy;
   * 6 - up (opposite order); 7 - down (opposite order).
   */
  private static class StereoTypes {

    private static final int UP_FROM_ATOM1 = 1;
    private static final int DOWN_FROM_ATOM1 = 2;
    private static final int WIGGLY_FROM_ATOM1 = 3;
    private static final int UP_FROM_ATOM2 = 6;
    private static final int DOWN_FROM_ATOM2 = 7;
  }

  /**
   * Local bond order codes; any other number is treated as SINGLE by convertBondNumberToBondType.
   */
  private static class BondTypes {

    private static final int SINGLE = 1;
    private static final int DOUBLE = 2;
    private static final int TRIPLE = 3;
  }

  /**
   * Only code 3 is recognised; other values set no double-bond stereo.
   */
  private static class DoubleBondStereoTypes {

    private static final int CIS_OR_TRANS = 3;
  }

  public AccordBondParser(
      AccordTreeNode bondNode, MoleculeBuilder<A, B> creator,
      Map<Integer, A> atoms, Map<Integer, Pair<A, A>> atomsToBonds
  ) {
    this.bondNode = bondNode;
    this.creator = creator;
    this.atoms = atoms;
    this.atomsToBonds = atomsToBonds;
  }

  public B parse() {
    // Stays null when the node has no TYPE property, in which case the builder keeps its own
    // default type.
    BondType bondType = null;
    // -1 matches no stereo or double-bond code, so a missing property sets nothing.
    int stereo = -1;
    int dbStereo = -1;
    Iterator<Map.Entry<Integer, byte[]>> propertyIterator = bondNode.getPropertyIterator();
    while (propertyIterator.hasNext()) {
      var entry = propertyIterator.next();
      switch (entry.getKey()) {
        case AccordConstants.BondTypes.TYPE -> bondType = parseType(entry.getValue());
        case AccordConstants.BondTypes.STEREO -> stereo = ConversionUtil.joinToInt(entry.getValue());
        case AccordConstants.BondTypes.DOUBLE_BOND_STEREO -> dbStereo = ConversionUtil.joinToInt(entry.getValue());
      }
    }
    createBuilder(bondType, stereo, dbStereo);
    return builder.add();
  }

  private void createBuilder(BondType bondType, int stereo, int dbStereo) {
    // The first child is taken to be the identity node that carries ID and PARENTS.
    AccordTreeNode identity = bondNode.getChild(0);

    int bondId = ConversionUtil.joinToInt(identity.getProperty(IdentityTypes.ID));
    byte[] headAtomByte = identity.getProperty(IdentityTypes.PARENTS);
    // The two endpoint atom ids sit at offsets 0 and 2 of the PARENTS bytes.
    int headAtom1 = ConversionUtil.joinToInt(headAtomByte, 0, 2);
    int headAtom2 = ConversionUtil.joinToInt(headAtomByte, 2, 4);

    A atom1 = atoms.get(headAtom1);
    A atom2 = atoms.get(headAtom2);
    atomsToBonds.put(bondId, new Pair<>(atom1, atom2));

    // For example, stereo 7 builds the bond as (atom2, atom1), and setStereo then maps 7 to DOWN.
    if (stereo == StereoTypes.UP_FROM_ATOM2 || stereo == StereoTypes.DOWN_FROM_ATOM2) {
      // Swap the atoms so the stereo wedge starts from the second atom.
      builder = creator.createBondBuilder(atom2, atom1);
    } else {
      builder = creator.createBondBuilder(atom1, atom2);
    }

    if (bondType != null) {
      builder.setType(bondType);
    }

    setStereo(stereo);
    if (dbStereo == DoubleBondStereoTypes.CIS_OR_TRANS) {
      builder.setDoubleBondStereo(BondPropertyType.DoubleBondStereo.CIS_OR_TRANS);
    }
  }

  /**
   * Codes 1 and 6 map to UP, 2 and 7 to DOWN, and 3 to WIGGLY; the direction of codes 6 and 7 is
   * already expressed by the atom order.
   */
  private void setStereo(int stereo) {
    switch (stereo) {
      case StereoTypes.UP_FROM_ATOM1, StereoTypes.UP_FROM_ATOM2 ->
          builder.setStereo(StereoType.UP);
      case StereoTypes.DOWN_FROM_ATOM1, StereoTypes.DOWN_FROM_ATOM2 ->
          builder.setStereo(StereoType.DOWN);
      case StereoTypes.WIGGLY_FROM_ATOM1 -> builder.setStereo(StereoType.WIGGLY);
      default -> {
        // Other stereos ignored
      }
    }
  }

  private BondType parseType(byte[] values) {
    int bondTypeNumber = ConversionUtil.joinToInt(values);
    return convertBondNumberToBondType(bondTypeNumber);
  }

  /**
   * For example, 2 gives DOUBLE, while 0 or 4 gives SINGLE.
   */
  private BondType convertBondNumberToBondType(int integerBondType) {
    BondType type;
    switch (integerBondType) {
      case BondTypes.SINGLE -> type = BondType.SINGLE;
      case BondTypes.DOUBLE -> type = BondType.DOUBLE;
      case BondTypes.TRIPLE -> type = BondType.TRIPLE;
      default -> type = BondType.SINGLE;
    }

    return type;
  }

}
