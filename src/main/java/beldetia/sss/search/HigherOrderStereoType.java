package beldetia.sss.search;

import beldetia.struc.CIPStereoDescriptorIface;

/**
 * Types of the stereo definitions handled by {@link HigherOrderStereoData}. The index of a type is
 * its slot in the record arrays; the CIP types keep the order of
 * {@link CIPStereoDescriptorIface.CIPType}, the bicyclo (syn-anti) type comes last.
 */
public enum HigherOrderStereoType {

    TETRAHEDRAL(0),

    ATROP(1),

    AXIAL(2),

    CIS_TRANS(3),

    BICYCLO(4);

    private final int index;

    HigherOrderStereoType(int index) {
        this.index = index;
    }

    /**
     * @return the slot of this type in the record arrays
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param cipType a CIP stereo type
     * @return the type of the CIP stereo type
     */
    public static HigherOrderStereoType fromCIPType(CIPStereoDescriptorIface.CIPType cipType) {
        return switch (cipType) {
            case TETRAHEDRAL -> TETRAHEDRAL;
            case ATROP -> ATROP;
            case AXIAL -> AXIAL;
            case CISTRANS -> CIS_TRANS;
        };
    }
}
