/*
 * Marker type for a plus sign that has only the plain element properties.
 */
package com.beldetia.noam.model.graphical;

public interface PlusSign extends PlainGraphicalElement {

}
