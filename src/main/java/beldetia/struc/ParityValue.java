package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * Parity of a stereo center in the integer coding of {@link StereoConstants}: 0 none, 1 odd,
 * 2 even, 3 either (wiggly), 4 unspecified.
 */
@PublicApi
public enum ParityValue {
    NONE(StereoConstants.PARITY_NONE),
    ODD(StereoConstants.PARITY_ODD),
    EVEN(StereoConstants.PARITY_EVEN),
    EITHER(StereoConstants.PARITY_EITHER),
    UNSPEC(StereoConstants.PARITY_UNSPEC);

    private final int value;

    ParityValue(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a value outside 0..4
     */
    public static ParityValue forInt(int value) {
        for (ParityValue p : values()) {
            if (p.value == value) {
                return p;
            }
        }
        throw new IllegalArgumentException("Illegal parity value: " + value);
    }

    /**
     * @return EVEN for ODD and ODD for EVEN; the other values are returned unchanged
     */
    public static ParityValue getOpposite(ParityValue p) {
        switch (p) {
            case ODD:
                return EVEN;
            case EVEN:
                return ODD;
            default:
                return p;
        }
    }
}
