package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * Parity of an atom: the kind of stereo center ({@link StereoConstants#PARITY_TETRAHEDRAL},
 * {@link StereoConstants#PARITY_ALLENE}, or 0 for none) and its value.
 *
 * @param type  parity type
 * @param value parity value
 */
@PublicApi
public record Parity(int type, ParityValue value) {

    /**
     * An atom that is no stereo center.
     */
    public static final Parity NO_PARITY = new Parity(StereoConstants.PARITY_NONE, ParityValue.NONE);

    /**
     * @param type   parity type
     * @param parity parity value in the integer coding of {@link ParityValue}
     */
    public static Parity parity(int type, int parity) {
        return new Parity(type, ParityValue.forInt(parity & StereoConstants.PARITY_MASK));
    }
}
