package beldetia.markush;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Encapsulate features of Markush structures:<br/>
 * <ul>
 * <li>Atom lists (comma separated lists of atoms inside '[...]'),
 * <li>Bond lists, <li>Multiple bonds <li>linknodes <li>repeating units <li>R-groups.
 */
public class MarkushFeature implements Serializable {

    private static final long serialVersionUID = 8770437891053649928L;

    /**
     * Markush feature type - Atom list
     */
    public static final int ATOMLIST = 1;
    /**
     * Markush feature type - Bond list
     */
    public static final int BONDLIST = 2;
    /**
     * Markush feature type - Linknode.
     */
    public static final int LINKNODE = 3;
    /**
     * Markush feature type - Multiple bond.
     */
    public static final int MULTIBOND = 4;
    /**
     * Markush feature type - Repeating unit.
     */
    public static final int REPUNIT = 5;
    /**
     * Markush feature type - R-Group.
     */
    public static final int RGROUP = 6;

    /**
     * Type and data are immutable, so the hash is computed once at construction and stays
     * consistent with equals.
     */
    private final int type;
    private final int data;
    private final int hashCode;

    public MarkushFeature(int type, int data) {
        this.type = type;
        this.data = data;
        // Hashing the {type, data} pair keeps features of different types that share a data value
        // apart.
        int[] hash = { type, data };
        hashCode = Arrays.hashCode(hash);
    }

    /**
     * Two features are equal if their type and data are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MarkushFeature)) {
            return false;
        }
        MarkushFeature mf = (MarkushFeature) o;
        if (type != mf.type) {
            return false;
        }
        if (data != mf.data) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Returns the type of feature (such as atomlist, repeating unit, multibond) represented by this
     * instance.
     *
     * @return One of the following constants: {@link #ATOMLIST}, {@link #BONDLIST},
     *         {@link #LINKNODE} , {@link #MULTIBOND}, {@link #REPUNIT}, {@link #RGROUP}
     */
    public int getType() {
        return type;
    }

    /**
     * A zero-based index of the atom or S-group that represents the chemical feature. For
     * multibond, it encodes two atom indexes, see {@link #calcMultiBondData(int, int, int)}.
     */
    public int getData() {
        return data;
    }

    /**
     * This is a utility method for calculating multibond IDs.
     */
    public static int calcMultiBondData(int i1, int i2, int atomCount) {
        return i1 + atomCount * i2;
    }

    /**
     * This is a utility method for decoding multibond IDs.
     */
    public static int calcVariableAtomIndex(int data, int atomCount) {
        // Recovers i1 from the packed value. With 73 and atomCount 10 it gives 3.
        return data % atomCount;
    }

    /**
     * This is a utility method for decoding multibond IDs.
     */
    public static int calcFixedAtomIndex(int data, int atomCount) {
        // Recovers i2 from the packed value. With 73 and atomCount 10 it gives 7.
        return data / atomCount;
    }

    private static String getTypeString(int type) {
        switch (type) {
        case ATOMLIST:
            return "AL";
        case BONDLIST:
            return "BL";
        case LINKNODE:
            return "LN";
        case MULTIBOND:
            return "MB";
        case REPUNIT:
            return "RU";
        case RGROUP:
            return "RG";
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getTypeString(type));
        // The display number is one-based, so data 0 prints as, for example, "LN:1". An unknown
        // type prints as "null:1".
        buffer.append(":" + (data + 1));
        return buffer.toString();
    }
}
