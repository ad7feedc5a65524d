/*
 * Builds a CDXML curve as an SVG-style path and marks it as a curve builder.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.SvgPathBuilder;

/**
 * {@link SvgPathBuilder} implementation specific for CDXML curve elements.
 */
class CdxmlCurveAsSvgPathBuilder extends SvgPathBuilder implements CdxmlCurveBuilder {

    /**
     * Only forwards the context; SVG path building is inherited unchanged.
     */
    CdxmlCurveAsSvgPathBuilder(final BuilderContext builderContext) {
        super(builderContext);
    }

}
