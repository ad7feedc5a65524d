/*
 * Rectangle with an arc width and height for its rounded corners.
 */
package com.beldetia.noam.model.graphical;

public interface RoundedRectangle extends Rectangle {

    double getArcWidth();

    double getArcHeight();

}
