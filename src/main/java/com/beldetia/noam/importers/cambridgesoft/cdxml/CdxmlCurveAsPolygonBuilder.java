/*
 * Builds a CDXML curve as a polygon and marks it as a curve builder.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.PolygonBuilder;

/**
 * {@link PolygonBuilder} implementation specific for CDXML curve elements.
 */
class CdxmlCurveAsPolygonBuilder extends PolygonBuilder implements CdxmlCurveBuilder {

    /**
     * Only forwards the context; polygon building is inherited unchanged.
     */
    CdxmlCurveAsPolygonBuilder(final BuilderContext builderContext) {
        super(builderContext);
    }

}
