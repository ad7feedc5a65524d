package com.beldetia.noam.model.display;

/**
 * Wedge style for drawing down-wedge bonds
 */
public enum DownWedge {
    /**
     * MDL mode - down wedge bond end is an arrow
     */
    MDL,
    /**
     * Daylight mode - up wedge bond end is an arrow
     */
    DAYLIGHT
}
