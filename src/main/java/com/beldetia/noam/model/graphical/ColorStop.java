package com.beldetia.noam.model.graphical;

/**
 * Representation of a color stop position.
 *
 * @param color the color of the color stop
 * @param stop the position of the color stop
 */
public record ColorStop(Color color, double stop) {

    /**
     * Creates a color stop object.
     *
     * @param color the color
     * @param stop the value of the stop
     */
    public ColorStop {
        // Stop is not range-checked; any double, including NaN, is accepted.
        if (color == null) {
            throw new IllegalArgumentException("'color' cannot be null");
        }
    }
}
