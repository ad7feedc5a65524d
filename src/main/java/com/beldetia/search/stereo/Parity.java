/*
 * Lists atom parity states, each with an integer code below SIZE. It also has helpers that convert
 * and compare them. fromParityInfo turns a raw local parity number into a state, treating 0 as
 * NONE when the atom lacks suitable bonds. getOpposite swaps ODD with EVEN and NON_ODD with
 * NON_EVEN. isLigandNumberingDependent is true for exactly those four swapped states.
 */
package com.beldetia.search.stereo;

public enum Parity {
    ODD(0), // code 0
    EVEN(1), // code 1
    /**
     * CW and CCW equivalence for the particular order of atoms in MolAtom::getParity.
     */
    WIGGLY(2), // code 2
    /**
     * May be CW, CCW, or random parity
     */
    UNSPEC(3), // code 3
    NON_ODD(4), // code 4
    NON_EVEN(5), // code 5
    /**
     * Parity info is totally missing, it will be replaced by UNSPEC in some cases.
     */
    NONE(6) // code 6
    ;

    private final int code;
    Parity(int code) {
        this.code = code;
        // SIZE is a compile-time constant, so the enum constructor can read it. Codes 0 to 6 all
        // pass, and a new constant with code 7 or higher would fail class initialization.
        if (code >= SIZE) {
            throw new IllegalArgumentException("Code: " + code + " is not less than SIZE: " + SIZE);
        }
    }

    public int getCode() {
        return this.code;
    }
    public static final int SIZE = 7;

    public boolean isLigandNumberingDependent() {
        // These are the same four states that getOpposite swaps; all others map to themselves.
        return this == ODD || this == EVEN || this == NON_ODD || this == NON_EVEN;
    }

    public Parity getOpposite() {
        Parity parity;
        switch (this) {
            case ODD:
                parity = Parity.EVEN;
                break;
            case EVEN:
                parity = Parity.ODD;
                break;
            case NON_ODD:
                parity = Parity.NON_EVEN;
                break;
            case NON_EVEN:
                parity = Parity.NON_ODD;
                break;
            // WIGGLY, UNSPEC and NONE have no mirrored form and are returned unchanged.
            default:
                parity = this;
        }

        return parity;
    }

    /**
     * Raw codes map as follows: 0 and 4 to UNSPEC, 1 ODD, 2 EVEN, 3 WIGGLY, 5 NON_EVEN, 6 NON_ODD;
     * other codes throw. Example: (0, false) gives NONE, but (0, true) gives UNSPEC.
     */
    public static Parity fromParityInfo(int localParity, boolean hasSuitableBonds) {
        if (!hasSuitableBonds && localParity == 0) {
            return Parity.NONE;
        }
        Parity parity;
        switch(localParity) {
            case 0:
            case 4:
                parity = Parity.UNSPEC;
                break;
            case 1: parity = Parity.ODD;
                break;
            case 2: parity = Parity.EVEN;
                break;
            case 3: parity = Parity.WIGGLY;
                break;
            case 5: parity = Parity.NON_EVEN;
                break;
            case 6: parity = Parity.NON_ODD;
                break;
            default:
                throw new IllegalArgumentException("Illegal input, local parity: " + localParity);
        }
        return parity;
    }

}
