package beldetia.struc.stereo;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * <p>Enum representing the possible double bond E/Z stereo values.<br/>
 * Both the combined <strong>E</strong> and <strong>Z</strong> value and the value with all bits set
 * are interpreted as <strong>E or Z</strong>.
 * </p>
 *
 * @see MolBond#getStereo()
 */
@PublicApi
public enum EZConfiguration {

    /** Represents <strong>NONE</strong> value. */
    NONE(0x0),
    /** Represents <strong>E</strong> value. */
    E(0x40),
    /** Represents <strong>Z</strong> value. */
    Z(0x80),
    /** Represents <strong>E or Z</strong> value. */
    E_OR_Z(E.stereoValue | Z.stereoValue),
    /** Represents <strong>E or unspecified</strong> value. */
    E_OR_UNSPEC(E.stereoValue | 0x100),
    /** Represents <strong>Z or unspecified</strong> value. */
    Z_OR_UNSPEC(Z.stereoValue | 0x100);

    private final int stereoValue;

    EZConfiguration(final int stereoValue) {
        this.stereoValue = stereoValue;
    }

    public int getIntValue() {
        return stereoValue;
    }

    /**
     * The method returns with the EZConfiguration value which represents the given integer value.
     *
     * @param stereoValue  The integer value associated with the stereo value of {@code MolBond} instance.
     * @return             The {@code EZConfiguration} instance associated with the stereo value of {@code MolBond} instance.
     * @throws IllegalArgumentException if the given integer is not associated with any E/Z stereo value.
     *
     * @see MolBond#getStereo()
     */
    public static EZConfiguration forIntValue(int stereoValue) {
        // The cases are the decimal forms of the constants: 0x40 = 64, 0x80 = 128, 0xC0 = 192,
        // 0x140 = 320, 0x180 = 384. No constant holds 448 (0x1C0, all three bits set), but it is
        // also read as E_OR_Z. So getIntValue does not always round-trip: it gives 192 for E_OR_Z.
        switch (stereoValue) {
            case 0:
                return NONE;
            case 64:
                return E;
            case 128:
                return Z;
            case 192:
                return E_OR_Z;
            case 320:
                return E_OR_UNSPEC;
            case 384:
                return Z_OR_UNSPEC;
            case 448:
                return E_OR_Z;
            default:
                throw new IllegalArgumentException("The given integer is not associated with any E/Z stereo value.");
        }
    }

    /**
     * Converts the given EZConfiguration instance to its opposite configuration.
     * Cases like <strong>NONE</strong> and <strong>E or Z</strong> do not have an opposite pair and are returned unchanged.
     *
     * @param ezConfiguration  The stereo value to invert.
     * @return                 The inverted stereo configuration.
     *
     * @see EZConfiguration#E
     * @see EZConfiguration#Z
     * @see EZConfiguration#NONE
     * @see EZConfiguration#E_OR_Z
     * @see EZConfiguration#E_OR_UNSPEC
     * @see EZConfiguration#Z_OR_UNSPEC
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static EZConfiguration getOppositeConfiguration(EZConfiguration ezConfiguration) {
        switch (ezConfiguration) {
            case E:
                return Z;
            case Z:
                return E;
            case E_OR_UNSPEC:
                return Z_OR_UNSPEC;
            case Z_OR_UNSPEC:
                return E_OR_UNSPEC;
            // NONE and E_OR_Z fall through unchanged. A null argument throws NullPointerException
            // at the switch.
            default:
                return ezConfiguration;
        }
    }
}
