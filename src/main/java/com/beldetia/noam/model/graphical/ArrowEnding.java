package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Point;

import java.util.Objects;
import java.util.Optional;

/**
 * One end (head or tail) of an arrow: its location and an optional {@link ArrowEndingStyle}.
 */
public final class ArrowEnding {

    private final Point location;
    private ArrowEndingStyle style;

    /**
     * Creates an arrow ending at the given location without a style.
     *
     * @param location the location of the arrow ending
     */
    public ArrowEnding(Point location) {
        this.location = location;
    }

    /**
     * Gets the location of this arrow ending.
     *
     * @return the location of this arrow ending
     */
    public Point getLocation() {
        return location;
    }

    /**
     * Gets the style of this arrow ending.
     *
     * @return the style of this arrow ending or an empty {@code Optional} if the ending has no style
     */
    public Optional<ArrowEndingStyle> getStyle() {
        return Optional.ofNullable(style);
    }

    /**
     * Sets the style of this arrow ending.
     *
     * @param style the style of this arrow ending
     */
    public void setStyle(ArrowEndingStyle style) {
        this.style = style;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArrowEnding that = (ArrowEnding) o;

        if (!Objects.equals(location, that.location)) return false;
        return Objects.equals(style, that.style);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(location);
        result = 31 * result + Objects.hashCode(style);
        return result;
    }

}
