package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.tools.model.builders.customizers.CustomStereoSettingsSettable;

/**
 * Sets the {@link CustomStereoSettings} of an {@link Atom}.
 * Location of the annotation can be set with {@link AtomStereoSettingsCustomizer#setLocation(Point)}
 * Color of the annotation can be set with {@link AtomStereoSettingsCustomizer#setColor(Color)}
 */
public class AtomStereoSettingsCustomizer implements AtomCustomizer, CustomStereoSettingsSettable {

    private Point location;
    private Color color;

    @Override
    public void setLocation(Point location) {
        this.location = location;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // Each of location and color is applied only when set, so one can be changed without
        // touching the other.
        if (location != null) {
            properties.setStereoLocation(subject, location);
        }
        if (color != null) {
            properties.setStereoLabelColor(subject, color);
        }
    }
}
