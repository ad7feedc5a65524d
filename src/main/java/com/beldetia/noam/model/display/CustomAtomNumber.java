package com.beldetia.noam.model.display;

import com.beldetia.noam.model.geom.Point;

import java.util.Objects;
import java.util.Optional;

/**
 * A custom atom number label: its text and, optionally, the location where it is displayed.
 */
public final class CustomAtomNumber {

    private final String value;
    private Point location;

    /**
     * Creates a custom atom number without a location.
     *
     * @param value the text of the atom number
     */
    public CustomAtomNumber(String value) {
        this.value = value;
    }

    /**
     * Gets the text of the atom number.
     *
     * @return the text of the atom number
     */
    public String getValue() {
        return value;
    }

    /**
     * Gets the location of the atom number label.
     *
     * @return the location or an empty {@code Optional} if no location is set
     */
    public Optional<Point> getLocation() {
        return Optional.ofNullable(location);
    }

    /**
     * Sets the location of the atom number label.
     *
     * @param location the location of the label
     */
    public void setLocation(Point location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomAtomNumber that = (CustomAtomNumber) o;
        return Objects.equals(value, that.value) && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(value) + Objects.hashCode(location);
    }

}
