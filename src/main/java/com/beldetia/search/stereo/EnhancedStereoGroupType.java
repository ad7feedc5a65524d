package com.beldetia.search.stereo;

/**
 * Codes match the raw stereo group type ints read from atoms, 0 to 3.
 */
public enum EnhancedStereoGroupType {

    /**
     * No stereo group is defined.
     */
    NONE(0),

    /**
     * Absolute stereo group.
     */
    ABS(1),

    /**
     * OR stereo group.
     */
    OR(2),

    /**
     * AND stereo group.
     */
    AND(3);

    private final int code;

    EnhancedStereoGroupType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
