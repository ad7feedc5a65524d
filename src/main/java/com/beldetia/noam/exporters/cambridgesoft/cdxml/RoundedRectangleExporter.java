/*
 * Extends the rectangle output with a RoundEdge flag in RectangleType and a CornerRadius attribute
 * written after it.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.RoundedRectangle;

import java.util.List;

/**
 * Converts a rectangle with rounded corners.
 */
public class RoundedRectangleExporter extends RectangleExporter {

    private static final double ROUNDEDNESS_VALUE = 1043.515;

    RoundedRectangleExporter(RoundedRectangle graphicalElement, CdxmlExporterContext context) {
        super(graphicalElement, context);
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        super.appendTypeSpecificAttributes();
        appendCornerRadius();
    }

    private void appendCornerRadius() {
        // The arc height is scaled by ROUNDEDNESS_VALUE and rounded to the nearest integer, e.g.
        // an arc height of 0.5 gives round(521.7575) = 522.
        int cdxmlValue = (int) Math.round(((RoundedRectangle) graphicalElement).getArcHeight() * ROUNDEDNESS_VALUE);
        appendAttributeWithSpace("CornerRadius", cdxmlValue);
    }

    @Override
    protected List<String> getRectangleTypes() {
        List<String> types = super.getRectangleTypes();
        types.add("RoundEdge");
        return types;
    }
}
