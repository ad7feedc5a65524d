/*
 * Lists the bond kinds, each with a basic electron count. Only SINGLE, DOUBLE and TRIPLE have a
 * non-zero count (1, 2 and 3). Several methods depend on the declaration order of the constants,
 * so reordering them changes what they return.
 */
package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@PublicApi
public enum BondType {
    ANY(0),
    SINGLE(1),
    DOUBLE(2),
    TRIPLE(3),
    AROMATIC(0),
    SINGLE_OR_DOUBLE(0),
    SINGLE_OR_AROMATIC(0),
    DOUBLE_OR_AROMATIC(0),
    CONJUGATED(0),
    COORDINATE(0),
    HYDROGEN(0),
    NO_BOND(0);

    private final int electronCount;

    BondType(int cnt) {
        electronCount = cnt;
    }

    public final int getBasicElectronCount() {
        return electronCount;
    }

    public final boolean isNonAromaticCovalentBond() {
        // Uses the ordinal range 1 to 3, which covers exactly SINGLE, DOUBLE and TRIPLE in the
        // current declaration order.
        return ordinal() > ANY.ordinal() && ordinal() <= TRIPLE.ordinal();
    }

    public final boolean isQueryBond() {
        return this == ANY ||
                this == SINGLE_OR_DOUBLE ||
                this == SINGLE_OR_AROMATIC ||
                this == DOUBLE_OR_AROMATIC;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static BondType createBondType(int t) {
        // Maps 1, 2 and 3 to SINGLE, DOUBLE and TRIPLE. Every other number, including 0 and
        // negatives, becomes ANY.
        switch (t) {
            case 1: return SINGLE;
            case 2: return DOUBLE;
            case 3: return TRIPLE;
            default:
                return ANY;
        }
    }

    /**
     * Converts an integer to the {@link BondType} with that ordinal.
     *
     * @param molBondConstant integer representation of bond type
     * @return corresponding {@link BondType} object
     * @throws IllegalArgumentException if given molBondConstant is not in range [0, values().length - 1]
     */
    public static BondType convertToBondType(final int molBondConstant) throws IllegalArgumentException {
        // There are 12 constants, so 4 gives AROMATIC, 11 gives NO_BOND, and 12 or -1 throw.
        if (molBondConstant < 0 || molBondConstant >= BondType.values().length) {
            throw new IllegalArgumentException("Illegal bond type: " + molBondConstant + ".");
        }

        return BondType.values()[molBondConstant];
    }
}
