package com.beldetia.noam.tools.model.builders.configurators.group.multiple;

import com.beldetia.noam.model.groups.MultipleGroup;

/**
 * A configurator used to configure multiplicity of an inner non-empty molecular fragment of the configured multiple
 * group.
 *
 * @see MultipleGroup
 */
public class MultiplicityConfigurator implements MultipleGroupConfigurator {

    private float multiplicity;

    /**
     * Constructs a new MultiplicityConfigurator.
     *
     * @param multiplicity multiplicity value for the configured multiple group
     */
    public MultiplicityConfigurator(final float multiplicity) {
        this.multiplicity = multiplicity;
    }

    @Override
    public void configure(final MultipleGroup subject) {
        // The float is passed through without a range check, so zero, negative or fractional
        // values reach the group unchanged.
        subject.setMultiplicity(multiplicity);
    }
}
