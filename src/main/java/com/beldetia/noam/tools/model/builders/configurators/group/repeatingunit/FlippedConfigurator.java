package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.groups.RepeatingGroup;

/**
 * A configurator used to configure whether a given repeating group should be considered in its flipped form.
 *
 * @see RepeatingGroup
 */
public class FlippedConfigurator implements RepeatingGroupConfigurator {

    private final boolean flipped;

    /**
     * Constructs a new FlippedConfigurator.
     *
     * @param flipped whether a repeating group should be considered in its flipped form
     */
    public FlippedConfigurator(final boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    public void configure(final RepeatingGroup subject) {
        // Overwrites whatever flipped state the group had; the value is fixed when the
        // configurator is built.
        subject.setFlipped(flipped);
    }
}
