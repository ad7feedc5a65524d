/*
 * Immutable pairing of a label side with an integer position; the compact constructor rejects a
 * null alignment.
 */
package com.beldetia.noam.model.display;

public record LabelPlacement(Alignment alignment, int position) {

    public LabelPlacement {
        if (alignment == null) {
            throw new IllegalArgumentException("alignment cannot be null");
        }
    }

    public enum Alignment {
        TOP,
        RIGHT,
        BOTTOM,
        LEFT,
    }
}
