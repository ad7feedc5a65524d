package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.customizers.AtomNumberSettable;

/**
 * Sets {@link CustomAtomNumber} to a specific {@link Atom}.
 * For setting the annotation label use {@link AtomNumberingCustomizer#setLabel(String)} with the String representation of the label.
 * For setting the location of the annotation {@link AtomNumberingCustomizer#setLocation(Point)} can be used to set the base location.
 */
public class AtomNumberingCustomizer implements AtomCustomizer, AtomNumberSettable {

    /**
     * Stays null until setLabel is called.
     */
    private String value;
    private Point location;

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // Null, empty or whitespace-only labels set no number, so a location alone never creates
        // one.
        if (value == null || value.isBlank()) {
            return;
        }
        final CustomAtomNumber number = new CustomAtomNumber(value);
        // Without a location the number keeps whatever default location the new CustomAtomNumber
        // carries.
        if (location != null) {
            number.setLocation(location);
        }
        properties.setAtomNumber(subject, number);
    }

    /**
     *  Sets the content(annotation) of the label of numbering.
     * @param value the content of the label to be applied to the model element.
     */
    public void setLabel(String value) {
        this.value = value;
    }

    /**
     * Sets the base location of the numbering.
     * @param location the location to set a base location of the numbering.
     */
    public void setLocation(Point location) {
        this.location = location;
    }
}
