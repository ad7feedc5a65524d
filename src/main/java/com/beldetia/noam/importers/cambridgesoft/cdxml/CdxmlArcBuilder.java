/*
 * Arc builder that takes its color handling from a configurator. Just before building, it fills in
 * its start point, end point and angle from the points and angular size collected in an
 * arc-parameter builder.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.ArcBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.PointBuilder;

class CdxmlArcBuilder extends ArcBuilder  {

    private final CdxmlArcParamBuilder arcParamBuilder = new CdxmlArcParamBuilder();

    CdxmlArcBuilder(BuilderContext builderContext) {
        super(builderContext);
        addConfigurator(new CdxmlColorConfigurator(builderContext));
    }

    void setAngularSize(double angularSize) {
        arcParamBuilder.setAngularSize(angularSize);
    }

    @Override
    protected void preBuild() {
        // When the parameter builder yields nothing, start, end and angle are left untouched.
        arcParamBuilder.build().ifPresent(arcParam -> {
            setStart(getPointBuilder(arcParam.start()));
            setEnd(getPointBuilder(arcParam.end()));
            setCircularArcAngle(arcParam.angle());
        });
    }

    private PointBuilder getPointBuilder(Point point) {
        // Copies all three coordinates of the point into a fresh PointBuilder that shares this
        // builder's context.
        var startBuilder = new PointBuilder(builderContext);
        startBuilder.setX(point.getX());
        startBuilder.setY(point.getY());
        startBuilder.setZ(point.getZ());
        return startBuilder;
    }
}
