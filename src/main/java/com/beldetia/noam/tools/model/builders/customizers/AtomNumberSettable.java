/*
 * Lets a caller set an atom number's label and location.
 */
package com.beldetia.noam.tools.model.builders.customizers;

import com.beldetia.noam.model.geom.Point;

public interface AtomNumberSettable {

    void setLabel(String label);

    void setLocation(Point point);
}
