/*
 * Lists the enhanced stereo types; only ABSOLUTE carries no grouping id.
 */
package com.beldetia.noam.model;

public enum EnhancedStereoType {
    ABSOLUTE,
    AND,
    OR,
}
