/*
 * Extends the generic text box builder with an optional anchor location that moves the box before
 * it is built. preBuild() requires bounds to have been set. When a location is present, it shifts
 * the bounds so that their top-left corner lands on that location, keeping width and height.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.TextBoxBuilder;

public class CdxmlTextBoxBuilder extends TextBoxBuilder {
    private Point location;

    public CdxmlTextBoxBuilder(CdxmlBuilderContext builderContext) {
        super(builderContext);
    }

    void setLocation(Point point) {
        this.location = point;
    }

    /**
     * Shifts both corners by the offset from p to the top-left corner, so the result's top-left
     * equals p. For example, bounds (10,20)-(30,50) with p=(0,5) give dx=10 and dy=15, which
     * yields bounds (0,5)-(20,35).
     */
    static Bounds translateBounds(Bounds bounds, Point p) {
        Point topLeft = bounds.getTopLeft();
        Point bottomRight = bounds.getBottomRight();
        double dx = topLeft.getX() - p.getX();
        double dy = topLeft.getY() - p.getY();
        return new Bounds(translate(topLeft, dx, dy), translate(bottomRight, dx, dy));
    }

    private static Point translate(Point p, double x, double y) {
        return new Point(p.getX() - x, p.getY() - y);
    }

    @Override
    protected void preBuild() {
        super.preBuild();
        // Missing bounds abort the build before any translation is attempted.
        if (null == super.bounds) {
            throw new IllegalStateException("Can not build GraphicalElement: bounds were not provided. [" +
                    this.getClass().getSimpleName() + "]");
        }
        if (null != location) {
            super.bounds = translateBounds(super.bounds, location);
        }
    }

    Point getLocation() {
        return location;
    }
}
