package com.beldetia.noam.model.display;

import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

/**
 * Molecule display properties for custom values
 */
public interface CustomMoleculeDisplayProperties {

    /**
     * Custom molecule location
     *
     * @return optional molecule location
     */
    Optional<Point> getLocation();
}
