/*
 * Fillable element whose shape is given by a single string value.
 */
package com.beldetia.noam.model.graphical;

public interface SvgPath extends PlainGraphicalElement, WithFill {

    String getValue();

}
