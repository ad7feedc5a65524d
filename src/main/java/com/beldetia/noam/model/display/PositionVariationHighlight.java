/*
 * Two-state switch for position-variation highlighting: off, or applied to all.
 */
package com.beldetia.noam.model.display;

public enum PositionVariationHighlight {
    OFF,
    ON_ALL
}
