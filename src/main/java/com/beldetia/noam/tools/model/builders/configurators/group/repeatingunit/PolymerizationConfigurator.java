package com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit;

import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.Polymerization;

import java.util.Objects;

/**
 * A configurator used to configure polymerization of the configured copolymer.
 *
 * @see Copolymer
 * @see Polymerization
 */
public class PolymerizationConfigurator implements CopolymerConfigurator {

    private final Polymerization polymerization;

    /**
     * Constructs a new PolymerizationConfigurator.
     *
     * @param polymerization polymerization of the configured copolymer
     */
    public PolymerizationConfigurator(final Polymerization polymerization) {
        // Null is rejected when the configurator is built, so configure can never pass a null
        // polymerization.
        this.polymerization = Objects.requireNonNull(polymerization, "polymerization cannot be null");
    }

    @Override
    public void configure(final Copolymer subject) {
        subject.setPolymerization(polymerization);
    }
}
