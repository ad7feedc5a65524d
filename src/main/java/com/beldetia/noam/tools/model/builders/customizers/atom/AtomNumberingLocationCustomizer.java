/*
 * Moves an atom's custom number label to a location built from a PointBuilder, keeping the label
 * text the atom already has.
 */
package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.PointBuilder;

import java.util.Optional;

public class AtomNumberingLocationCustomizer implements AtomCustomizer {

    private PointBuilder location;

    public AtomNumberingLocationCustomizer(PointBuilder location) {
        this.location = location;
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // Starts with a number that has no label text, used when the atom has no number yet.
        CustomAtomNumber number = new CustomAtomNumber("");
        Optional<CustomAtomDisplayProperties> current = properties.getDisplayProperties(subject);
        if (current.isPresent()) {
            Optional<CustomAtomNumber> currentNumbering = current.get().getCustomAtomNumber();
            if (currentNumbering.isPresent()) {
                // Only the existing value is copied, so other settings of the old number are not
                // carried over to the replacement.
                number = new CustomAtomNumber(currentNumbering.get().getValue());
            }
        }
        number.setLocation(location.build());
        properties.setAtomNumber(subject, number);
    }
}
