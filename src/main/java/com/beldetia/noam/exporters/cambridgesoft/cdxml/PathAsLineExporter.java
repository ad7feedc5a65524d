/*
 * Writes a two-point path as a graphic of type Line, using the two endpoints as the bounding box
 * instead of the element's stored bounds, and adds a line type when a line style is set.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Path;

/**
 * Converts a line stored as a Path instance.
 */
class PathAsLineExporter extends PlainGraphicalElementExporter<Path> {

    PathAsLineExporter(Path path, CdxmlExporterContext context) {
        super(path, context, "Line");
        assert 2 == path.getPoints().size();
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        graphicalElement.getLineStyle().ifPresent(style ->
                new LineTypeExporter(style, getContext()).export());
    }

    @Override
    protected void appendBounds() {
        appendBoundingBox(graphicalElement.getPoints());
    }

}
