/*
 * Builds a point by replacing an immutable point on each setter, starting from the origin, so
 * unset coordinates keep the origin's values.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.Point;

public class PointBuilder implements Builder<Point> {

    private Point point = Point.ORIGO;

    /**
     * The context is accepted but not kept.
     */
    public PointBuilder(BuilderContext config) {}

    public void setX(double x) {
        this.point = new Point(x, this.point.getY(), this.point.getZ());
    }

    public void setY(double y) {
        this.point = new Point(this.point.getX(), y, this.point.getZ());
    }

    public void setZ(double z) {
        this.point = new Point(this.point.getX(), this.point.getY(), z);
    }

    public Point build() {
        return this.point;
    }

}
