package beldetia.sss.search;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

/**
 * Rules of matching the stereo records of {@link HigherOrderStereoData}.
 */
public class HigherOrderStereoMatcher {

    /**
     * The number of stereo types, i.e. the length of the record arrays indexed by
     * {@link HigherOrderStereoType#getIndex()}.
     */
    public static final int STEREO_TYPE_LEN = HigherOrderStereoType.values().length;

    private HigherOrderStereoMatcher() {
    }

    /**
     * Returns the value the record has once one of its reference ligands is exchanged for its
     * partner ligand: the arrangement turns to the opposite one (cis and trans, odd and even, the
     * lower and the higher bridge). Values without an arrangement (unknown, wiggly, either bridge)
     * stay.
     *
     * @param record the stereo record
     * @return the switched value
     */
    public static CIPValue getSwitchedStereoValue(HigherOrderStereoRecord record) {
        CIPValue value = record.value;
        if (value instanceof CIPValue.CisTransStereoValue v) {
            return switch (v) {
                case CIS -> CIPValue.CisTransStereoValue.TRANS;
                case TRANS -> CIPValue.CisTransStereoValue.CIS;
                default -> v;
            };
        } else if (value instanceof CIPValue.AxialStereoValue v) {
            return switch (v) {
                case ODD -> CIPValue.AxialStereoValue.EVEN;
                case EVEN -> CIPValue.AxialStereoValue.ODD;
                default -> v;
            };
        } else if (value instanceof CIPValue.AtropStereoValue v) {
            return switch (v) {
                case ODD -> CIPValue.AtropStereoValue.EVEN;
                case EVEN -> CIPValue.AtropStereoValue.ODD;
                default -> v;
            };
        } else if (value instanceof BicycloStereoValue v) {
            return switch (v) {
                case TOWARDS_LOWER_BRIDGE -> BicycloStereoValue.TOWARDS_HIGHER_BRIDGE;
                case TOWARDS_HIGHER_BRIDGE -> BicycloStereoValue.TOWARDS_LOWER_BRIDGE;
                default -> v;
            };
        }
        return value;
    }
}
