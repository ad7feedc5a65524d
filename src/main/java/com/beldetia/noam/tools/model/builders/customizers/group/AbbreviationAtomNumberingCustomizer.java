/*
 * Stores a label and an optional point through the AtomNumberSettable setters. When applied to an
 * Abbreviation group, it records them as that group's custom atom number. Non-abbreviation groups,
 * and a null or blank label, leave the properties untouched.
 */
package com.beldetia.noam.tools.model.builders.customizers.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.builders.customizers.AtomNumberSettable;

public class AbbreviationAtomNumberingCustomizer implements GroupCustomizer, AtomNumberSettable {

    private String value;
    private Point location;

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        // Blank means empty or whitespace only, so a label of " " is skipped just like null.
        if (value == null || value.isBlank() || !(subject instanceof Abbreviation)) {
            return;
        }

        CustomAtomNumber number = new CustomAtomNumber(value);
        // With no location set, the new number is stored without calling setLocation.
        if (location != null) {
            number.setLocation(location);
        }
        properties.setCustomAtomNumber((Abbreviation) subject, number);
    }

    @Override
    public void setLabel(String label) {
        this.value = label;
    }

    @Override
    public void setLocation(Point point) {
        this.location = point;
    }
}
