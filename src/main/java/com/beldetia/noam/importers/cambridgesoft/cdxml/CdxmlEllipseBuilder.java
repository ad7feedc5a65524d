/*
 * Builds an ellipse whose bounds come from a helper, which is fed either two corner points or
 * three 3D points (center and the ends of the major and minor axes). Every bounds setter here goes
 * to that helper. preBuild then sets the bounds field from the helper's result and fails if there
 * is none. Colors come from an added configurator.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.EllipseBuilder;

public class CdxmlEllipseBuilder extends EllipseBuilder {

    private final EllipseBoundsBuilder ellipseBoundsBuilder = new EllipseBoundsBuilder();

    public CdxmlEllipseBuilder(BuilderContext builderContext) {
        super(builderContext);
        addConfigurator(new CdxmlColorConfigurator(builderContext));
    }

    @Override
    public void setBounds(Point topLeft, Point bottomRight) {
        // Overrides the parent so the two points go to the helper instead of straight into the
        // bounds field.
        ellipseBoundsBuilder.setCenterAndSemiMajor(topLeft, bottomRight);
    }

    void setCenter3D(Point center) {
        ellipseBoundsBuilder.setCenter3D(center);
    }

    void setMajorAxisEnd3D(Point majorAxisEnd) {
        ellipseBoundsBuilder.setMajorAxisEnd3D(majorAxisEnd);
    }

    void setMinorAxisEnd3D(Point minorAxisEnd) {
        ellipseBoundsBuilder.setMinorAxisEnd3D(minorAxisEnd);
    }

    @Override
    protected void preBuild() {
        // The parent's preBuild is not called, so bounds come only from the helper; an empty
        // result throws.
        bounds = ellipseBoundsBuilder.build()
                .orElseThrow(() -> new IllegalStateException("Can not build GraphicalElement: bounds were not provided. [" +
                        this.getClass().getSimpleName() + "]"));
    }

}
