/*
 * Immutable shadow given by its horizontal and vertical offsets.
 */
package com.beldetia.noam.model.graphical;

public record Shadow(double offsetX, double offsetY) {}
