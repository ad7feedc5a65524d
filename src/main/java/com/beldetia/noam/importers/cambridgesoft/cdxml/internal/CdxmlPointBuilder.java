package com.beldetia.noam.importers.cambridgesoft.cdxml.internal;

import com.beldetia.noam.importers.cambridgesoft.cdxml.CdxmlBuilderContext;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.PointBuilder;

/**
 * Point builder taking CDXML coordinates; the point built is converted to model coordinates by the
 * point factory of the context.
 */
public class CdxmlPointBuilder extends PointBuilder {

    private final CdxmlBuilderContext builderContext;

    public CdxmlPointBuilder(CdxmlBuilderContext builderContext) {
        super(builderContext);
        this.builderContext = builderContext;
    }

    @Override
    public Point build() {
        Point point = super.build();
        return builderContext.getPointFactory().create(point.getX(), point.getY(), point.getZ());
    }
}
