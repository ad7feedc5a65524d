package com.beldetia.noam.model.display;

/**
 * Color scheme
 */
public enum ColorScheme {
    /**  Monochrome color scheme */
    MONO,
    /** CPK color scheme */
    CPK,
    /** Shapely color scheme */
    SHAPELY,
    /** Group color scheme */
    GROUP
}
