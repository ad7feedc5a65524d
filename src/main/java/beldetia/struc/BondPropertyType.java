package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * Property types of bonds.
 */
@PublicApi
public final class BondPropertyType {

    private BondPropertyType() {
    }

    /**
     * Cis-trans state of a double bond relative to two reference ligands.
     */
    public enum DoubleBondStereo {
        NONE,
        CIS,
        TRANS,
        CIS_OR_TRANS;

        /**
         * Converts the cis-trans bits of bond stereo flags ({@link StereoConstants#CIS},
         * {@link StereoConstants#TRANS}, both for either) to a value; 0 gives NONE.
         */
        public static DoubleBondStereo forInt(int stereo) {
            switch (stereo & StereoConstants.CIS_TRANS) {
                case StereoConstants.CIS:
                    return CIS;
                case StereoConstants.TRANS:
                    return TRANS;
                case StereoConstants.CIS_TRANS:
                    return CIS_OR_TRANS;
                default:
                    return NONE;
            }
        }
    }
}
