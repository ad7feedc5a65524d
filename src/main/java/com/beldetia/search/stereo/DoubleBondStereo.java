package com.beldetia.search.stereo;

/**
 * Stereo state of a double bond used in matching; each code is below SIZE so it can index arrays
 * sized by SIZE.
 */
public enum DoubleBondStereo {

    NONE(0), // stereo is not defined at all

    /**
     *  note: cis = z
     */
    CIS(1), // atoms are on the same side

    /**
     *  note: trans = e
     */
    TRANS(2), // atoms are on the opposite side

    NON_CIS(3), // atoms should not be on the same side

    NON_TRANS(4), // atoms should not be on the opposite side

    UNSPEC(5); // may be cis or trans, unspecified

    private final int code;

    DoubleBondStereo(int code) {
        this.code = code;
        // The assert only fires with assertions enabled, so the explicit check below still rejects
        // a code at or above SIZE at class load.
        assert code < SIZE;
        if (code >= SIZE) {
            throw new IllegalArgumentException("Code: " + code + " is not less than SIZE: " + SIZE);
        }
    }

    public int getCode() {
        return this.code;
    }
    public static final int SIZE = 6;

    /**
     * Maps a raw stereo bit value to a state; both 192 and 448 give UNSPEC, and any unlisted value
     * returns null, so callers must handle null.
     */
    public static DoubleBondStereo fromStereoConstants(int stereoInfo) {
        DoubleBondStereo stereo;
        switch (stereoInfo) {
            case 0:
                stereo = DoubleBondStereo.NONE;
                break;
            case 64:
                stereo = DoubleBondStereo.TRANS;
                break;
            case 128:
                stereo = DoubleBondStereo.CIS;
                break;
            case 192:
                stereo = DoubleBondStereo.UNSPEC;
                break;
            case 320:
                stereo = DoubleBondStereo.NON_CIS;
                break;
            case 384:
                stereo = DoubleBondStereo.NON_TRANS;
                break;
            case 448:
                stereo = DoubleBondStereo.UNSPEC;
                break;
            default:
                stereo = null;
        }
        return stereo;
    }

}
