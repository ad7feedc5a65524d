/*
 * Builds a CDXML curve as a generic path and marks it as a curve builder.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.PathBuilder;

/**
 * {@link PathBuilder} implementation specific for CDXML curve elements.
 */
class CdxmlCurveAsPathBuilder extends PathBuilder implements CdxmlCurveBuilder {

    /**
     * Adds no behavior of its own; all path building is inherited.
     */
    CdxmlCurveAsPathBuilder(final BuilderContext builderContext) {
        super(builderContext);
    }

}
