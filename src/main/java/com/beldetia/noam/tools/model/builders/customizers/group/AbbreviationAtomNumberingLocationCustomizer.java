/*
 * Sets only the location of an Abbreviation group's custom atom number and keeps any number value
 * already recorded for that group. It reads the group's current display properties and copies the
 * existing value into a fresh CustomAtomNumber. It then stores that number with the point from the
 * PointBuilder; other group types are ignored.
 */
package com.beldetia.noam.tools.model.builders.customizers.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.builders.PointBuilder;

import java.util.Optional;

public class AbbreviationAtomNumberingLocationCustomizer implements GroupCustomizer {

    private PointBuilder location;

    public AbbreviationAtomNumberingLocationCustomizer(PointBuilder location) {
        this.location = location;
    }

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        if (!(subject instanceof Abbreviation)) {
            return;
        }

        // Falls back to an empty value when the group has no properties or no number yet, so the
        // location is still stored.
        CustomAtomNumber number = new CustomAtomNumber("");
        Optional<CustomGroupDisplayProperties> current = properties.getDisplayProperties(subject);
        if (current.isPresent()) {
            Optional<CustomAtomNumber> currentNumbering = current.get().getCustomAtomNumber();
            if (currentNumbering.isPresent()) {
                number = new CustomAtomNumber(currentNumbering.get().getValue());
            }
        }
        // The builder is invoked on every customize call, so each group gets its own built point.
        number.setLocation(location.build());
        properties.setCustomAtomNumber((Abbreviation) subject, number);
    }
}
