package com.beldetia.noam.model.display;

/**
 * Custom bond label alignment
 */
public enum BondAlignment {

    /** Bond label horizontally aligned to the left */
    LEFT,

    /** Bond label horizontally aligned to the right */
    RIGHT,

    /** Bond label horizontally aligned to the center */
    CENTER,
}
