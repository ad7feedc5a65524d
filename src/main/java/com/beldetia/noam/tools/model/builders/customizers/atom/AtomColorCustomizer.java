package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.graphical.Color;

import java.util.function.Supplier;

/**
 * Sets color {@link CustomDisplayProperties} for a specific {@link Atom}.
 * The color is provided by the setter with {@link AtomColorCustomizer#set(Supplier)}.
 * Used for setting any color property specific to {@link Atom}.
 */
public class AtomColorCustomizer implements AtomCustomizer {

    /**
     * Stays null until set is called; customize skips the atom in that case.
     */
    private Supplier<Color> supplier;

    public AtomColorCustomizer() {}

    public AtomColorCustomizer(Supplier<Color> supplier) {
        set(supplier);
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // No supplier set yet (the no-argument constructor) means customize changes nothing.
        if (supplier == null) {
            return;
        }
        // The supplier is called on every customize, so each atom gets whatever color it returns
        // at that moment.
        final Color color = supplier.get();
        // A null color leaves the atom's existing color untouched instead of clearing it.
        if (color == null) {
            return;
        }
        properties.setAtomColor(subject, color);
    }

    /**
     * Sets the value of the Supplier to the given atom from the {@link AtomColorCustomizer#customize(Atom, CustomDisplayProperties)} method.
     * @param supplier the Supplier to be called on customize.
     */
    public void set(Supplier<Color> supplier) {
        this.supplier = supplier;
    }
}
