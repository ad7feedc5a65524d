/*
 * Answers, as a TernaryBoolean, whether a MolBond is one of the four chemical bond types. A
 * chemical bond gets an exact answer; a query bond gets FALSE or UNKNOWN, depending on which types
 * it allows. The only state is the anyIncludeAromatic flag fixed at construction, and it matters
 * only when an ANY bond is tested for AROMATIC.
 */
package com.beldetia.search.util;

import beldetia.common.util.TernaryBoolean;
import beldetia.struc.MolBond;

/**
 * This class encapsulates operations for identifying query bond types.
 */
public final class BondTypeClassifier {
    /**
     * When false, an ANY bond is reported as definitely not aromatic; when true, that case stays
     * UNKNOWN.
     */
    private final boolean anyIncludeAromatic;

    public static boolean isChemicalBond(MolBond bond) {
        return isChemicalBond(bond.getType());
    }

    public static boolean isChemicalBond(int bondType) {
        return bondType == MolBond.SINGLE ||
                bondType == MolBond.DOUBLE ||
                bondType == MolBond.TRIPLE ||
                bondType == MolBond.AROMATIC;
    }

    public BondTypeClassifier(boolean anyIncludeAromatic) {
        this.anyIncludeAromatic = anyIncludeAromatic;
    }

    public TernaryBoolean isSingle(MolBond bond) {
        return isSpecifiedBond(bond, MolBond.SINGLE);
    }

    public TernaryBoolean isDouble(MolBond bond) {
        return isSpecifiedBond(bond, MolBond.DOUBLE);
    }

    public TernaryBoolean isTriple(MolBond bond) {
        return isSpecifiedBond(bond, MolBond.TRIPLE);
    }

    public TernaryBoolean isAromatic(MolBond bond) {
        return isSpecifiedBond(bond, MolBond.AROMATIC);
    }

    /**
     * chemType must be SINGLE, DOUBLE, TRIPLE or AROMATIC, otherwise IllegalArgumentException is
     * thrown.
     */
    public TernaryBoolean isSpecifiedBond(MolBond bond, int chemType) {
        if ((chemType != MolBond.SINGLE && chemType != MolBond.DOUBLE &&
                chemType != MolBond.TRIPLE && chemType != MolBond.AROMATIC)) {
            throw new IllegalArgumentException("Illegal bond type argument: " + chemType);
        }

        TernaryBoolean tb;
        int bondType = bond.getType();
        switch (bondType) {
        // Query bonds
        case MolBond.ANY:
            tb = (chemType == MolBond.AROMATIC) ?
                    (anyIncludeAromatic ? TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE) : TernaryBoolean.UNKNOWN;
            break;
        case MolBond.SINGLE_OR_DOUBLE:
            // For example, a SINGLE_OR_DOUBLE bond asked about SINGLE gives UNKNOWN, and asked
            // about TRIPLE or AROMATIC gives FALSE; the other two two-type queries work the same
            // way.
            tb = (chemType == MolBond.SINGLE || chemType == MolBond.DOUBLE) ?
                    TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
            break;
        case MolBond.SINGLE_OR_AROMATIC:
            tb = (chemType == MolBond.SINGLE || chemType == MolBond.AROMATIC) ?
                    TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
            break;
        case MolBond.DOUBLE_OR_AROMATIC:
            tb = (chemType == MolBond.DOUBLE || chemType == MolBond.AROMATIC) ?
                    TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
            break;
        case MolBond.CONJUGATED:
        case MolBond.COORDINATION:
        case MolBond.HYDROGEN:
            // Bonds above cannot represent any chemical bond
            tb = TernaryBoolean.FALSE;
            break;

        // Chemical bond types
        case MolBond.SINGLE:
        case MolBond.DOUBLE:
        case MolBond.TRIPLE:
        case MolBond.AROMATIC:
            // A chemical bond gives TRUE only for its own type, so a DOUBLE bond tested as
            // AROMATIC gives FALSE.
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
