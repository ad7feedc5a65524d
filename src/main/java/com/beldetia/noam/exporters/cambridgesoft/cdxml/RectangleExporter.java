/*
 * Writes a rectangle as a self-closed graphic of type Rectangle, using line and fill colours in
 * place of the plain line colour and a RectangleType attribute built from its fill and style.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.graphical.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a rectangle.
 */
public class RectangleExporter extends PlainGraphicalElementExporter<Rectangle> {

    RectangleExporter(Rectangle graphicalElement, CdxmlExporterContext context) {
        super(graphicalElement, context, "Rectangle");
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        appendRectangleType();
    }

    @Override
    protected void appendColor() {
        new WithFillColorsExporter<>(graphicalElement, getContext()).export();
    }

    private void appendRectangleType() {
        List<String> types = getRectangleTypes();
        if (!types.isEmpty()) {
            appendAttributeWithSpace("RectangleType", String.join(" ", types));
        }
    }

    /**
     * A fill colour adds "Filled" and only the DASHED style adds "Dashed", so a filled dashed
     * rectangle gets "Filled Dashed", and an empty list leaves RectangleType out. The list is
     * mutable so that subclasses can append to it.
     */
    protected List<String> getRectangleTypes() {
        ArrayList<String> types = new ArrayList<>();
        graphicalElement.getFillColor().ifPresent(color -> types.add("Filled"));
        graphicalElement.getLineStyle().ifPresent(style -> {
            if (style == LineStyle.DASHED) {
                types.add("Dashed");
            }
        });
        return types;
    }

}
