/*
 * Writes an arc as a CDXML graphical element of type Arc. Its bounds and angular size are derived
 * from the start, the end and the arc parameters via ArcParamsTool.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.tools.geom.ArcParamsTool;

import java.util.List;

/**
 * An {@code Exporter} that saves an {@link Arc} object to a CDXML document in the following form:
 * {@code <arc/>}.
 */
class ArcExporter extends PlainGraphicalElementExporter<Arc> {

    ArcExporter(Arc graphicalElement, CdxmlExporterContext context) {
        super(graphicalElement, context, "Arc");
    }

    @Override
    protected void appendBounds() {
        // The bounding box spans the arc's end point and its computed center, not its start point.
        Point center = ArcParamsTool.INSTANCE.calculateCenter(
                graphicalElement.getStart(),
                graphicalElement.getEnd(),
                graphicalElement.getArcParams());
        appendBoundingBox(List.of(graphicalElement.getEnd(), center));
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        graphicalElement.getLineStyle().ifPresent(lineStyle ->
                new LineTypeExporter(lineStyle, getContext()).export());
        double angle = ArcParamsTool.INSTANCE.calculateArcAngle(
                graphicalElement.getArcParams(),
                graphicalElement.getStart(),
                graphicalElement.getEnd());
        // The angle is rounded to a whole number with "%.0f", so 89.6 becomes "90"; String.format
        // uses the default locale.
        appendAttributeWithSpace("AngularSize", String.format("%.0f", angle));
    }
}
