package com.beldetia.noam.model.graphical;

/**
 * Line style enum with SOLID, HASHED, CROSSED, LOOPED and DASHED values.
 */
public enum LineStyle {
    /**
     * The enum order is ordinal-visible; appending new values keeps the existing ordinals.
     */
    SOLID,
    HASHED,
    CROSSED,
    LOOPED,
    DASHED
}
