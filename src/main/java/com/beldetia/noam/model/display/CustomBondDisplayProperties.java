package com.beldetia.noam.model.display;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;

import java.util.Optional;

/**
 * Bond display properties for custom values
 */
public interface CustomBondDisplayProperties {

    /**
     * Custom bond style
     * 
     * @return optional custom bond style
     */
    Optional<BondStyle> getBondStyle();

    /**
     * Custom bond alignment
     *
     * @return optional custom bond alignment
     */
    Optional<BondAlignment> getBondAlignment();

    /**
     * Custom bond color
     * 
     * @return optional custom bond color
     */
    Optional<Color> getBondColor();

    /**
     * Custom bond thickness
     * 
     * @return optional custom bond thickness
     */
    Optional<Double> getBondThickness();

    /**
     * Custom stereo label location
     * 
     * @return optional stereo label location
     */
    Optional<Point> getStereoLocation();

    /**
     * Custom stereo label color
     * 
     * @return optional stereo label color
     */
    Optional<Color> getStereoLabelColor();

    /**
     * Optional custom start monomeric location
     *
     * @return location
     */
    Optional<Point> getStartLocation();

    /**
     * Optional custom end monomeric location
     *
     * @return location
     */
    Optional<Point> getEndLocation();

    /**
     * Optional position variation highlight color
     *
     * @return optional highlight color
     */
    Optional<Color> getPositionVariationHighlightColor();


}
