/*
 * Turns a CDXML line into a two-point path whose ends are the top-left and bottom-right corners of
 * its bounds. Setting bounds from two points first lets the parent record them, then appends a
 * point builder for each corner. Colors come from an added configurator.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.PathBuilder;
import com.beldetia.noam.tools.model.builders.PointBuilder;

/**
 * Creates Path in NOAM from Lines in CdxmlDocument.
 */
class CdxmlLineAsPathBuilder extends PathBuilder {

    CdxmlLineAsPathBuilder(BuilderContext builderContext) {
        super(builderContext);
        addConfigurator(new CdxmlColorConfigurator(builderContext));
    }

    /**
     * Each call appends two more points, so calling it twice gives a four-point path.
     */
    public void setBounds(Bounds bounds) {
        PointBuilder fromBuilder = new PointBuilder(builderContext);
        fromBuilder.setX(bounds.getTopLeft().getX());
        fromBuilder.setY(bounds.getTopLeft().getY());
        this.addPoint(fromBuilder);

        PointBuilder toBuilder = new PointBuilder(builderContext);
        toBuilder.setX(bounds.getBottomRight().getX());
        toBuilder.setY(bounds.getBottomRight().getY());
        this.addPoint(toBuilder);
    }

    @Override
    public void setBounds(Point topLeft, Point bottomRight) {
        super.setBounds(topLeft, bottomRight);
        // Reads the bounds field filled by the parent call above, so that call must come first.
        setBounds(bounds);
    }

}
