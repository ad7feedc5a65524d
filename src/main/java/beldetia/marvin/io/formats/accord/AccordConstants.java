package beldetia.marvin.io.formats.accord;

import java.lang.reflect.Field;

/**
 * Numeric codes of the file format's object types and properties, with reflective name lookup for
 * debugging.
 */
public class AccordConstants {

  /**
   * Searches every nested class whose OBJ_TYPE matches the given type, plus the CXN constants
   * class, which is searched for any type.
   */
  public static String getConstantName(int type, int constant) {
    Class<?>[] classes = AccordConstants.class.getClasses();
    for (Class<?> cls : classes) {
      try {
        // Classes without an OBJ_TYPE field throw here and are skipped by the catch.
        Field objTypeField = cls.getDeclaredField("OBJ_TYPE");
        int candidateType = objTypeField.getInt(null);
        if (candidateType == type || candidateType == 0x7FFFFFFE) {
          // getFields sees only public fields, so the package-private OBJ_TYPE and labels are
          // never returned as names.
          Field[] fields = cls.getFields();
          for (Field field : fields) {
            int val = field.getInt(null);
            if (val == constant) {
              // The first field with a matching value wins; several classes reuse small values
              // such as 0x01.
              return field.getName();
            }
          }
        }
      } catch (Exception e) {
        // IGNORE
      }
    }

    return "Unkown property: " + constant;
  }

  /**
   * Returns the first public object type constant with the given value, or a fallback text.
   */
  public static String getTypeName(int type) {
    Class<?> typeClass = AccordObjectTypes.class;
    try {

      Field[] fields = typeClass.getFields();
      for (Field field : fields) {
        int val = field.getInt(null);
        if (val == type) {
          return field.getName();
        }
      }
    } catch (Exception e) {
      // IGNORE
    }

    return "Unkown object, " + type;
  }

  public static class AccordObjectTypes {

    /** Value indicating that the property is an object type. */
    static final int OBJ_TYPE = 0xFFFFFFFF;

    /** Object type of the CXN constants, whose names are looked up for every type. */
    static final int CXN_CONSTANTS = 0x7FFFFFFE;

    public static final int VERSION = 0x65;
    public static final int INFORMATION = 0x66;
    public static final int OPTIONS = 10201;
    public static final int OBJECTS = 0x67;
    public static final int MOLECULE = 10307;
    /**
     * Identity and coordinate codes appear to extend their parent object's code by two more
     * digits, e.g. 10319 to 1031950 and 1031917, though ATOM_IDENTITY breaks that pattern.
     */
    public static final int ATOM_IDENTITY = 1032150;
    public static final int BOND_IDENTITY = 1030650;
    public static final int MOLECULE_IDENTITY = 1030950;
    public static final int ATOM = 10319;
    public static final int BOND = 10304;
    public static final int HYDROGEN_BOND = 10305;
    public static final int COORDINATES = 1031917;
    public static final int RING = 10306;
    public static final int SUPERATOM = 10314;
    public static final int SUPERATOM_IDENTITY = 1031650;
    public static final int R_ATOM = 10303;
    public static final int R_ATOM_IDENTITY = 1030550;
    public static final int R_ATOM_COORDINATES = 1030317;
    public static final int STAR_ATOM = 10323;
    public static final int STAR_ATOM_IDENTITY = 1032550;
    public static final int STAR_ATOM_COORDINATES = 1032317;
  }

  public static class MoleculeTypes {

    /** Value indicating that the property is a molecule type. */
    static final int OBJ_TYPE = 10307;

    /** The name of the molecule. */
    public static final int NAME = 0x01;
  }

  public static class AtomTypes {

    /** Value indicating that the property is an atom type. */
    static final int OBJ_TYPE = 10319;

    /** The charge of the atom. */
    public static final int CHARGE = 0x01;

    /** The size of the radical the atom represents. */
    public static final int RADICAL = 0x02;

    /** The spin of the radical the atom represents. */
    public static final int SPIN = 0x03;

    /** The mass of the atom. */
    public static final int MASS = 0x04;

    /** The symbol of the atom. */
    public static final int SYMBOL = 0x07;

    public static final int COORDINATES = 0x011;
  }

  public static class AtomCoordinates {

    public static final int XCOORD = 0x01;
    public static final int YCOORD = 0x02;
    public static final int ZCOORD = 0x03;
  }

  public static class BondTypes {

    /** Value indicating that the property is a bond type. */
    static final int OBJ_TYPE = 10304;

    /** The bond order of the bond. */
    public static final int TYPE = 0x01;

    /** The wedge direction of the bond. */
    public static final int STEREO = 0x02;

    /** The display configuration of the bond. */
    public static final int CONFIGURATION = 0x03;

    public static final int DOUBLE_BOND_STEREO = 0x05;
  }

  public static class RingTypes {

    /** Value indicating that the property is a ring type. */
    static final int OBJ_TYPE = 10306;

    /** Marks if the ring is a simple ring. */
    public static final int SIMPLERING = 0x01;

    /** Marks if the ring is aromatic. */
    public static final int AROMATIC = 0x03;
  }

  public static class IdentityTypes {

    /** The ID of the property */
    public static final int ID = 0x01;

    /** The parents of the property */
    public static final int PARENTS = 0x02;
  }

  public static class AtomIdentityTypes extends IdentityTypes {

    /** Value indicating that the property is an atom identity type. */
    static final int OBJ_TYPE = 1032150;
  }

  public static class BondIdentityTypes extends IdentityTypes {

    /** Value indicating that the property is a bond identity type. */
    static final int OBJ_TYPE = 1030650;
  }

  public static class MoleculeIdentityTypes extends IdentityTypes {

    /**
     * Value indicating that the property is a molecule identity type.
     */
    static final int OBJ_TYPE = 1030950;
  }

  public static class SuperatomProperties {

    /**
     * Value indicating that the property is a superatom type.
     */
    static final int OBJ_TYPE = 10314;

    /**
     * The label of the superatom.
     */
    static final int LABEL = 0x01;
  }

  /**
   * Shares OBJ_TYPE 10314 with SuperatomProperties, so getConstantName searches both for that
   * type.
   */
  public static class SuperatomIdentityTypes extends IdentityTypes {

    /**
     * Value indicating that the property is a superatom identity type.
     */
    static final int OBJ_TYPE = 10314;
  }

  public static class CXNConstants {

    // CXN
    static final int OBJ_TYPE = 0x7FFFFFFE;

    /**
     * A new column in a table.
     */
    public static final int COLUMN = 0xF4240;

    /**
     * A new row in a table.
     */
    public static final int ROW = 0xF4241;

    /**
     * A new worksheet
     */
    public static final int SHEET = 0xF4242;

    public static final int PICTURE = 0xF4243;

    /**
     * Object length object.
     */
    public static final int LENGTH = 0xF4244;
  }

}
