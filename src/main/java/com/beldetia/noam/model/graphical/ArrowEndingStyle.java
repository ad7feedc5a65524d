package com.beldetia.noam.model.graphical;

import java.util.Objects;
import java.util.Optional;

/**
 * Arrow ending model object. Represents the type of arrow including the line termination.
 */
public final class ArrowEndingStyle {
    public enum Type {
        OPEN, 
        BLOCK
    };
    public enum Alignment { LEFT, RIGHT, BOTH };
    
    private final Type type;
    private Double length;
    private Double width;
    private Alignment alignment;
    
    /**
     * Creates an arrow ending object with a given type.
     *
     * @param type the type of this arrow ending
     */
    public ArrowEndingStyle(Type type) {
        // Type is the only mandatory attribute; length, width and alignment stay unset (empty)
        // until a setter is called.
        this.type = Objects.requireNonNull(type, "(arrow ending) type cannot be null");        
    }
    
    /**
     * Gets the {@link Type} of this arrow ending.
     *
     * @return the type of this arrow ending
     */
    public Type getType() {
        return type;
    }
    
    /**
     * Gets the length of this arrow ending in pixels.
     *
     * @return the length of this arrow ending (pixel units) or an empty {@code Optional} if the data is not available
     */
    public Optional<Double> getLength() {
        return Optional.ofNullable(length);
    }
    
    /**
     * Sets the length of this arrow ending in pixels. For infinite values no round is performed.
     *
     * @param length the length of the arrow ending in pixel units
     */
    public void setLength(double length) {
        // Rounds to two decimals, for example 3.14159 becomes 3.14 and 2.005 becomes 2.01. NaN and
        // infinities are stored unchanged, since Math.round would turn them into 0 or Long bounds.
        this.length = Double.isFinite(length)
                ? Math.round(length * 100) / 100d
                : length;
    }
    
    /**
     * Gets the width of this arrow ending (in pixels).
     *
     * @return the width of this arrow ending in pixel units or an empty {@code Optional} if data is not available.
     */
    public Optional<Double> getWidth() {
        return Optional.ofNullable(width);
    }
    
    /**
     * Sets the width of this arrow ending in pixel units. For infinite values no round is performed.
     *
     * @param width the width of this arrow ending
     */
    public void setWidth(double width) {
        this.width = Double.isFinite(width)
                ? Math.round(width * 100) / 100d
                : width;
    }

    /**
     * Gets the {@link Alignment} of this arrow ending that may be {@link Alignment#LEFT}, {@link Alignment#RIGHT} or
     * {@link Alignment#BOTH}.
     *
     * @return the alignment of this arrow ending or empty optional if information is not available
     */
    public Optional<Alignment> getAlignment() {
        return Optional.ofNullable(alignment);
    }

    /**
     * Sets the {@link Alignment} of this a given arrow ending.
     * @param alignment the alignment of the arrow ending
     */
    public void setAlignment(Alignment alignment) {
        // Null is rejected, so once the alignment is set it cannot be cleared.
        this.alignment = Objects.requireNonNull(alignment, "alignment cannot be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArrowEndingStyle that = (ArrowEndingStyle) o;

        // Objects.equals handles unset (null) values; Double.equals treats NaN as equal to NaN, so
        // stored NaN values still compare equal.
        if (!Objects.equals(length, that.length)) return false;
        if (!Objects.equals(width, that.width)) return false;
        if (type != that.type) return false;
        return alignment == that.alignment;
    }

    @Override
    public int hashCode() {
        int result = null == length ? 0 : Double.hashCode(length);
        result = 31 * result + (null == width ? 0 : Double.hashCode(width));
        result = 31 * result + type.hashCode();
        result = 31 * result + (null == alignment ? 0 : alignment.hashCode());
        return result;
    }

}
