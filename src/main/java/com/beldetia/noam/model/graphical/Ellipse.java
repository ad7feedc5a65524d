package com.beldetia.noam.model.graphical;

/**
 * Representation of an ellipse.
 */
public interface Ellipse extends PlainGraphicalElement, WithFill {
}
