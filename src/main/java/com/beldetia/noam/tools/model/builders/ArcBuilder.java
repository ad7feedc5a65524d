/*
 * Builds an Arc between a start point and an end point. The arc parameters come either from an
 * explicit ArcParamsBuilder or from a circular angle. When the endpoints are not set directly,
 * they are taken from exactly two collected points.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.tools.geom.ArcParamsTool;
import com.beldetia.noam.tools.model.builders.behavior.HavingArc;

public class ArcBuilder extends AbstractGraphicalBuilder<Arc> implements HavingArc {

    private PointBuilder start;
    private PointBuilder end;

    private ArcParamsBuilder arcParamsBuilder;
    private double arcAngle;

    public ArcBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setStart(PointBuilder start) {
        this.start = start;
    }

    public void setEnd(PointBuilder end) {
        this.end = end;
    }

    @Override
    public void setCircularArcAngle(double arcAngle) {
        this.arcAngle = arcAngle;
    }

    @Override
    public void setArcParams(ArcParamsBuilder arcParams) {
        this.arcParamsBuilder = arcParams;
    }

    @Override
    protected void preBuild() {
        // With two collected points and no explicit endpoints, the first point becomes the start
        // and the second the end.
        if (start == null && points.size() == 2) {
            start = points.get(0);
        }
        if(end == null && points.size() == 2) {
            end = points.get(1);
        }

        // Runs after the endpoint defaults so the base can also derive bounds from the same two
        // points.
        super.preBuild();

        // Checked only after the defaults, so an arc given two points but no explicit start still
        // passes.
        if(start == null) {
            throw new IllegalStateException("Can not build Arc: start location was not provided.");
        }
        if(end == null) {
            throw new IllegalStateException("Can not build Arc: end location was not provided.");
        }
    }

    /**
     * Endpoints are not checked here, because build() calls validate before preBuild fills them
     * from the points.
     */
    @Override
    protected void validate() {
        if (result != null) {
            throw new IllegalStateException("GraphicalElement has been already built.");
        }
        if(refId == null || refId.isBlank()) {
            throw new IllegalStateException("Undefined referenceId.");
        }
    }

    @Override
    protected final Arc buildGraphical() {
        Point startLocation = start.build();
        Point endLocation = end.build();
        // Always computed from arcAngle, which is 0.0 if it was never set. An empty result becomes
        // null.
        ArcParams arcParams = ArcParamsTool.INSTANCE.calculateArcParamsFromCircularAngle(startLocation, endLocation, arcAngle).orElse(null);
        // Explicit parameters replace the computed ones.
        if (arcParamsBuilder != null) {
            arcParams = arcParamsBuilder.build();
        }
        if (arcParams == null) {
            throw new IllegalStateException("Can not build Arc: arcParams are not provided.");
        }
        return builderContext.getGraphicalElementFactory().createArc(refId, startLocation, endLocation, arcParams);
    }
}
