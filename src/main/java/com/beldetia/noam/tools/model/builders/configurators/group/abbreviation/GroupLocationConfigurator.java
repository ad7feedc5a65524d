package com.beldetia.noam.tools.model.builders.configurators.group.abbreviation;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.builders.PointBuilder;

/**
 * A configurator used to configure location of the center of the fragment represented by the configured abbreviation.
 *
 * @see Abbreviation
 */
public class GroupLocationConfigurator implements AbbreviationConfigurator {

    private final Point location;

    /**
     * Constructs a new GroupLocationConfigurator.
     *
     * @param location location of the center of the fragment represented by the configured abbreviation
     */
    public GroupLocationConfigurator(final Point location) {
        this.location = location;
    }

    /**
     * The point is built once, here, so every later configure call sets the same Point instance.
     */
    public GroupLocationConfigurator(final PointBuilder location) {
        this.location = location.build();
    }

    @Override
    public void configure(final Abbreviation subject) {
        // Every configure call sets this one Point instance, so all configured abbreviations share
        // that object.
        subject.setLocation(location);
    }
}
