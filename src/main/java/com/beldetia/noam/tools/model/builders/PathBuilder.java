/*
 * Builds a path from its point builders, in the order they were added; validation requires at
 * least two points, and the path carries no bounds.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Path;

import java.util.List;

public class PathBuilder extends AbstractGraphicalBuilder<Path> {

    public PathBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected void preBuild() {
        //no op
    }

    @Override
    protected void validate() {
        if (this.points.size() < 2) {
            throw new IllegalStateException("Can not build Path: Too few points were provided.");
        }
    }

    @Override
    protected final Path buildGraphical() {
        final List<Point> points = this.points.stream().map(PointBuilder::build).toList();
        return builderContext.getGraphicalElementFactory().createPath(this.refId, points);
    }

}
