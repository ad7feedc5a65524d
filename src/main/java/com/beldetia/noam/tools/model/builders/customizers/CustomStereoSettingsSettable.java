/*
 * Lets a caller set the location and color of a stereo label.
 */
package com.beldetia.noam.tools.model.builders.customizers;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;

public interface CustomStereoSettingsSettable {

    void setLocation(Point location);

    void setColor(Color color);
}
