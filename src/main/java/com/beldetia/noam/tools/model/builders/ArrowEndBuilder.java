/*
 * Builds one ArrowEnding at a location. A style is attached only when a type is set. Length, width
 * and alignment are applied to that style only when they are non-null. The string setters convert
 * their input through converters obtained from the context. Because result is kept after building,
 * a second build call is rejected by validate.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;

public class ArrowEndBuilder implements Builder<ArrowEnding> {

    private final BuilderContext builderContext;
    private ArrowEnding result;

    public ArrowEndBuilder(BuilderContext builderContext) {
        this.builderContext = builderContext;
    }

    private Point location;
    private ArrowEndingStyle.Alignment alignment;
    private Double length;
    private ArrowEndingStyle.Type type;
    private Double width;

    public void setLocation(Point location) {
        this.location = location;
    }

    /**
     * Converts the string through the context's alignment converter.
     */
    public void setAlignment(String alignment) {

        this.alignment = builderContext.getConverterFactory().getArrowEndingAlignmentConverter().convert(alignment);
    }

    public void setAlignment(ArrowEndingStyle.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setType(String type) {
        this.type = builderContext.getConverterFactory().getArrowEndingTypeConverter().convert(type);
    }

    public void setType(ArrowEndingStyle.Type type) {
        this.type = type;
    }

    /**
     * Keeps a type that was set earlier and fills in only a missing one.
     */
    public void setTypeIfAbsent(ArrowEndingStyle.Type type) {
        if (this.type == null) {
            this.type = type;
        }
    }

    protected void validate() {
        if (result != null) {
            throw new IllegalStateException("Element has been already built.");
        }
    }

    final ArrowEnding doBuild() {
        result = new ArrowEnding(location);

        // Without a type, any length, width or alignment is dropped. For example, a length of 10
        // with no type gives an ending with no style.
        if (type != null) {
            ArrowEndingStyle style = new ArrowEndingStyle(type);
            if (length != null) {
                style.setLength(length);
            }
            if (width != null) {
                style.setWidth(width);
            }
            if (alignment != null) {
                style.setAlignment(alignment);
            }
            result.setStyle(style);
        }

        return result;
    }

    /**
     * Package-private, so only builders in this package can build endings.
     */
    final ArrowEnding build() {
        validate();
        return doBuild();
    }
}
