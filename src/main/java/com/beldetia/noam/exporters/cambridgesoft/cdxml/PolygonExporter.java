/*
 * Writes a polygon through PathAsCurveExporter's curve output, which needs more than two points,
 * replacing the plain line colour with line and fill colours, marking the curve closed and adding
 * solid fill only when a fill colour exists.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Polygon;

/**
 * Converts a polygon, described with a polyline.
 */
class PolygonExporter extends PathAsCurveExporter {

    PolygonExporter(Polygon polygon, CdxmlExporterContext context) {
        super(polygon, context);
    }

    @Override
    protected void appendColor() {
        new WithFillColorsExporter<>(((Polygon) graphicalElement), getContext()).export();
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        super.appendTypeSpecificAttributes();
        ((Polygon) graphicalElement).getFillColor()
                .ifPresent(color -> appendAttributeWithSpace("FillType", "Solid"));
        appendAttributeWithSpace("Closed", "yes");
    }
}
