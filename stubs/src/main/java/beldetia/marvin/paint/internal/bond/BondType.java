/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the drawn bond
 * types, a bond order together with its wedge.
 */
package beldetia.marvin.paint.internal.bond;

import beldetia.struc.MolBond;

/**
 * Bond types as drawn: the bond order and, for single bonds, the wedge.
 */
public enum BondType {

    ANY(MolBond.ANY),
    SINGLE(MolBond.SINGLE),
    DOUBLE(MolBond.DOUBLE),
    TRIPLE(MolBond.TRIPLE),
    AROMATIC(MolBond.AROMATIC),
    SINGLE_OR_DOUBLE(MolBond.SINGLE_OR_DOUBLE),
    SINGLE_OR_AROMATIC(MolBond.SINGLE_OR_AROMATIC),
    DOUBLE_OR_AROMATIC(MolBond.DOUBLE_OR_AROMATIC),
    CONJUGATED(MolBond.CONJUGATED),
    COORDINATION(MolBond.COORDINATION),
    HYDROGEN(MolBond.HYDROGEN),
    SINGLE_UP(MolBond.SINGLE | MolBond.UP),
    SINGLE_DOWN(MolBond.SINGLE | MolBond.DOWN),
    SINGLE_EITHER(MolBond.SINGLE | MolBond.WIGGLY);

    private final int value;

    BondType(int value) {
        this.value = value;
    }

    /**
     * @return the bond flags (type and wedge bits) of this type
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the drawn type of the bond; an unknown order counts as ANY
     */
    public static BondType getType(MolBond bond) {
        int t = bond.getType();
        if (t == MolBond.SINGLE) {
            int wedge = bond.getFlags() & MolBond.STEREO1_MASK;
            for (BondType b : values()) {
                if (b.value == (MolBond.SINGLE | wedge)) {
                    return b;
                }
            }
        }
        for (BondType b : values()) {
            if (b.value == t) {
                return b;
            }
        }
        return ANY;
    }

    /**
     * @return true if the bond is a query bond (any, "or" types or a query string)
     */
    public static boolean isQueryLike(MolBond bond) {
        return bond.isQuery();
    }
}
