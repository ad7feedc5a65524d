/*
 * Holds optional display overrides for a single atom: charge, map and stereo label positions and
 * colours, atom colour, font, formatted label and a custom atom number. Each value stays unset
 * until its package-private setter is called, and until then its getter returns an empty Optional.
 * Each setter rejects null with a NullPointerException, so once a value is set it cannot be
 * cleared through these setters.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CustomAtomDisplayPropertiesImpl implements CustomAtomDisplayProperties {

    private Point chargeLocation;
    private Color chargeColor;
    private Point mapLocation;
    private Color mapColor;
    private Point stereoLocation;
    private Color stereoLabelColor;
    private Color color;
    private NoamFont font;
    /**
     * Starts as an empty list, so the label getter never yields null even before a label is set.
     */
    private List<FormattedText> formattedLabel = new ArrayList<>();
    private CustomAtomNumber customAtomNumber;

    @Override
    public Optional<Point> getChargeLocation() {
        return Optional.ofNullable(chargeLocation);
    }

    void setChargeLocation(Point location) {
        // Objects.requireNonNull throws a NullPointerException with the given message, so a null
        // location never reaches the field. The other setters in this class follow the same
        // pattern.
        this.chargeLocation = Objects.requireNonNull(location, "location cannot be null");
    }

    @Override
    public Optional<Color> getChargeColor() {
        return Optional.ofNullable(chargeColor);
    }

    void setChargeColor(Color chargeColor) {
        this.chargeColor = Objects.requireNonNull(chargeColor, "chargeColor cannot be null");
    }

    @Override
    public Optional<Point> getMapLocation() {
        return Optional.ofNullable(mapLocation);
    }

    void setMapLocation(Point location) {
        this.mapLocation = Objects.requireNonNull(location, "location cannot be null");
    }

    @Override
    public Optional<Color> getMapColor() {
        return Optional.ofNullable(mapColor);
    }

    void setMapColor(Color mapColor) {
        this.mapColor = Objects.requireNonNull(mapColor, "mapColor cannot be null");
    }

    @Override
    public Optional<Point> getStereoLocation() {
        return Optional.ofNullable(stereoLocation);
    }

    void setStereoLocation(Point location) {
        this.stereoLocation = Objects.requireNonNull(location, "location cannot be null");
    }

    @Override
    public Optional<Color> getStereoLabelColor() {
        return Optional.ofNullable(stereoLabelColor);
    }

    void setStereoLabelColor(Color stereoLabelColor) {
        this.stereoLabelColor = Objects.requireNonNull(stereoLabelColor, "stereoLabelColor cannot be null");
    }

    @Override
    public Optional<Color> getAtomColor() {
        return Optional.ofNullable(color);
    }

    void setAtomColor(Color color) {
        this.color = Objects.requireNonNull(color, "color cannot be null");
    }

    @Override
    public Optional<NoamFont> getAtomFont() {
        return Optional.ofNullable(font);
    }

    void setAtomFont(NoamFont font) {
        this.font = Objects.requireNonNull(font, "font cannot be null");
    }

    @Override
    public List<FormattedText> getFormattedLabel() {
        // Returns a fresh copy on each call, so callers cannot alter the stored label through the
        // result.
        return new ArrayList<>(formattedLabel);
    }

    void setFormattedLabel(List<FormattedText> formattedLabel) {
        // Stores the caller's list itself rather than a copy. Later changes the caller makes to
        // that list therefore show up in the label.
        this.formattedLabel = Objects.requireNonNull(formattedLabel, "formattedLabel cannot be null");
    }

    @Override
    public Optional<CustomAtomNumber> getCustomAtomNumber() {
        return Optional.ofNullable(customAtomNumber);
    }

    void setCustomAtomNumber(CustomAtomNumber customAtomNumber) {
        this.customAtomNumber = Objects.requireNonNull(customAtomNumber, "customNumber cannot be null");
    }
}
