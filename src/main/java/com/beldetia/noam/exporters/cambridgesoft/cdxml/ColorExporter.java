/*
 * Writes a color attribute holding the color's index in the shared color table, as
 * ColorTableManager.getColorIndex computes it. A color that is missing from the table writes
 * nothing, and a null color is rejected when the exporter is built.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Color;

import java.util.Optional;

class ColorExporter extends CdxmlExporterSupport{

    private final Color color;

    ColorExporter(Color color, CdxmlExporterContext context) {
        super(context);
        if(color == null) {
            throw new IllegalArgumentException("color cannot be null");
        }
        this.color = color;
    }

    @Override
    public void export() {
        appendColor();
    }

    private void appendColor() {
        Optional<Integer> optIndex = getContext().getColorTableManager().getColorIndex(color);
        optIndex.ifPresent(colorIndex -> appendAttributeWithSpace("color", colorIndex));
    }
}
