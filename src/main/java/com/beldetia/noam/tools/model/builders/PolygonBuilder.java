/*
 * Builds a polygon from at least three points, throwing in validate otherwise; each point builder
 * is built in order and the list goes to the graphical element factory.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Polygon;

import java.util.List;

public class PolygonBuilder extends AbstractGraphicalBuilder<Polygon> {

    public PolygonBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected void validate() {
        if (this.points.size() < 3) {
            throw new IllegalStateException("Can not build Polygon: At least 3 points required.");
        }
    }

    @Override
    protected Polygon buildGraphical() {
        List<Point> pointList = this.points.stream().map( x -> x.build()).toList();
        return this.builderContext.getGraphicalElementFactory().createPolygon(this.refId, pointList);
    }
}
