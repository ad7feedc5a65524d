/*
 * Holds optional display overrides for a single bond: colour, style, alignment, thickness, stereo
 * label position and colour, start and end locations, and a position-variation highlight colour.
 * Each getter wraps its field in an Optional that stays empty until the matching setter runs. Each
 * setter rejects null with a NullPointerException, so a value that has been set cannot be reset to
 * empty through it.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;

import java.util.Objects;
import java.util.Optional;

class CustomBondDisplayPropertiesImpl implements CustomBondDisplayProperties {

    private Color bondColor;
    private BondStyle bondStyle;
    private BondAlignment bondAlignment;
    /**
     * Boxed so that an unset thickness is null and reads back as an empty Optional rather than as
     * zero.
     */
    private Double bondThickness;
    private Point stereoLocation;
    private Color stereoLabelColor;
    private Point startLocation;
    private Point endLocation;
    private Color positionVariationHighlightColor;

    @Override
    public Optional<BondStyle> getBondStyle() {
        return Optional.ofNullable(bondStyle);
    }

    void setBondStyle(BondStyle bondStyle) {
        this.bondStyle = Objects.requireNonNull(bondStyle, "bondStyle cannot be null");
    }

    @Override
    public Optional<BondAlignment> getBondAlignment() {
        return Optional.ofNullable(bondAlignment);
    }

    void setBondAlignment(BondAlignment bondAlignment) {
        this.bondAlignment = Objects.requireNonNull(bondAlignment, "bondAlignment cannot be null");
    }

    @Override
    public Optional<Color> getBondColor() {
        return Optional.ofNullable(bondColor);
    }

    void setBondColor(Color bondColor) {
        this.bondColor = Objects.requireNonNull(bondColor, "bondColor cannot be null");
    }

    @Override
    public Optional<Double> getBondThickness() {
        return Optional.ofNullable(bondThickness);
    }

    void setBondThickness(Double bondThickness) {
        // Requires a non-null Double. The empty state can therefore only be kept by never calling
        // this setter.
        this.bondThickness = Objects.requireNonNull(bondThickness, "bondThickness cannot be null");
    }

    @Override
    public Optional<Point> getStereoLocation() {
        return Optional.ofNullable(stereoLocation);
    }

    void setStereoLocation(Point stereoLocation) {
        this.stereoLocation = Objects.requireNonNull(stereoLocation, "stereoLocations cannot be null");
    }

    @Override
    public Optional<Color> getStereoLabelColor() {
        return Optional.ofNullable(stereoLabelColor);
    }

    void setStereoLabelColor(Color stereoLabelColor) {
        this.stereoLabelColor = Objects.requireNonNull(stereoLabelColor, "stereoLabelColor cannot be null");
    }

    @Override
    public Optional<Point> getStartLocation() {
        return Optional.ofNullable(startLocation);
    }

    void setStartLocation(Point startLocation) {
        this.startLocation = Objects.requireNonNull(startLocation, "startLocations cannot be null");
    }

    @Override
    public Optional<Point> getEndLocation() {
        return Optional.ofNullable(endLocation);
    }

    void setEndLocation(Point endLocation) {
        this.endLocation = Objects.requireNonNull(endLocation, "endLocations cannot be null");
    }

    @Override
    public Optional<Color> getPositionVariationHighlightColor() {
        return Optional.ofNullable(positionVariationHighlightColor);
    }

    /**
     * Declared public, unlike the other setters here, so code outside the package can also set
     * this colour.
     */
    public void setPositionVariationHighlightColor(Color color) {
        this.positionVariationHighlightColor = Objects.requireNonNull(color, "positionVariationHighlightColor cannot be null");
    }

}
