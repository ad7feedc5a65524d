package com.beldetia.search.util;

import beldetia.common.util.TernaryBoolean;
import beldetia.struc.MolBond;

/**
 * This class encapsulates operations for identifying query bond types.
 */
public final class BondTypeClassifier {
    /**
     * When true, an any-bond query (type 0) may also stand for an aromatic bond, so isAromatic
     * gives UNKNOWN instead of FALSE.
     */
    private final boolean anyIncludeAromatic;

    public static boolean isChemicalBond(MolBond bond) {
        return isChemicalBond(bond.getType());
    }

    public static boolean isChemicalBond(int bondType) {
        return bondType == 1 ||
                bondType == 2 ||
                bondType == 3 ||
                bondType == 4;
    }

    public BondTypeClassifier(boolean anyIncludeAromatic) {
        this.anyIncludeAromatic = anyIncludeAromatic;
    }

    public TernaryBoolean isSingle(MolBond bond) {
        return isSpecifiedBond(bond, 1);
    }

    public TernaryBoolean isDouble(MolBond bond) {
        return isSpecifiedBond(bond, 2);
    }

    public TernaryBoolean isTriple(MolBond bond) {
        return isSpecifiedBond(bond, 3);
    }

    public TernaryBoolean isAromatic(MolBond bond) {
        return isSpecifiedBond(bond, 4);
    }

    /**
     * Accepts chemType 1 to 4 only. Returns TRUE or FALSE when the bond type decides the answer,
     * and UNKNOWN when a query bond could be that type.
     */
    public TernaryBoolean isSpecifiedBond(MolBond bond, int chemType) {
        if ((chemType != 1 && chemType != 2 &&
                chemType != 3 && chemType != 4)) {
            throw new IllegalArgumentException("Illegal bond type argument: " + chemType);
        }

        TernaryBoolean tb;
        int bondType = bond.getType();
        switch (bondType) {
        // Query bonds
        case 0:
            tb = (chemType == 4) ?
                    (anyIncludeAromatic ? TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE) : TernaryBoolean.UNKNOWN;
            break;
        case 5:
            // Type 5 can stand only for chemType 1 or 2, type 6 for 1 or 4, and type 7 for 2 or 4.
            // Every other chemType gives FALSE for these bonds.
            tb = (chemType == 1 || chemType == 2) ?
                    TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
            break;
        case 6:
            tb = (chemType == 1 || chemType == 4) ?
                    TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
            break;
        case 7:
            tb = (chemType == 2 || chemType == 4) ?
                    TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
            break;
        case 8:
        case 9:
        case 10:
            // Bonds above cannot represent any chemical bond
            tb = TernaryBoolean.FALSE;
            break;

        // Chemical bond types
        case 1:
        case 2:
        case 3:
        case 4:
            tb = TernaryBoolean.valueOf(bondType == chemType);
            break;

        // Further query or chemical bond types
        default:
            tb = TernaryBoolean.UNKNOWN;
            break;
        }
        return tb;
    }
}
