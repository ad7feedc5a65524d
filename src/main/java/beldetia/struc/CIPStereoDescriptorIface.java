package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

/**
 * A CIP stereo descriptor: its kind, the stereo active parts it covers and its value.
 */
@PublicApi
public interface CIPStereoDescriptorIface {
    
    public enum CIPType {
        TETRAHEDRAL, ATROP, AXIAL, CISTRANS
    };


    CIPType getType();

    StereoActivePart[] getStereoActiveParts();
    
    /**
     * @return type of CIP stereochemical value
     */
    CIPValue getStereoValue();

    /**
     * @param other       the descriptor to compare with
     * @param mapIndices  a mapping of the two molecules' atoms starting 
     *                    from this CIPStereoDescriptorIface, useful for a 
     *                    fast equals calculation
     * @return            the two stereocenter have the same spatial 
     *                    arrangement  of atoms
     */
    boolean equalsTo(Object other, int[] mapIndices);

    /**
     * Each descriptor kind has a parity-style value set and an IUPAC-label value set; both add
     * UNKNOWN and WIGGLY for unspecified and undefined stereo.
     */
    interface CIPValue {
        enum TetrahedralStereoValue implements CIPValue {ODD, EVEN, UNKNOWN, WIGGLY}

        enum TetrahedralStereoIUPACValue implements CIPValue {R, S, r, s, UNKNOWN, WIGGLY}

        enum AxialStereoValue implements CIPValue {ODD, EVEN, UNKNOWN, WIGGLY}

        enum AxialStereoIUPACValue implements CIPValue {M, P, m, p, UNKNOWN, WIGGLY}

        enum AtropStereoValue implements CIPValue {ODD, EVEN, UNKNOWN, WIGGLY}

        enum AtropStereoIUPACValue implements CIPValue {M, P, m, p, UNKNOWN, WIGGLY}
        
        enum CisTransStereoValue implements CIPValue {CIS, TRANS, UNKNOWN, WIGGLY}

        enum CisTransStereoIUPACValue implements CIPValue {E, Z, seqCis, seqTrans, UNKNOWN, WIGGLY}
    }
}
