/*
 * Exports the color of a filled graphical element through ColorExporter. It uses the fill color
 * when present, otherwise the line color, and exports nothing when both are absent.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.WithFill;

import java.util.Optional;

public class WithFillColorsExporter<T extends PlainGraphicalElement & WithFill> extends CdxmlExporterSupport implements Exporter {

    private final T graphicalElement;

    WithFillColorsExporter(T graphicalElement, CdxmlExporterContext context) {

        super(context);
        this.graphicalElement = graphicalElement;
    }

    @Override
    public void export() {

        Optional<Color> fillColorOpt = graphicalElement.getFillColor();

        // At most one color is exported, and the line color is ignored whenever a fill color
        // exists.
        if (fillColorOpt.isPresent()) {
            new ColorExporter(fillColorOpt.get(), getContext()).export();
        }

        else {
            Optional<Color> lineColorOpt = graphicalElement.getLineColor();
            lineColorOpt.ifPresent(color -> new ColorExporter(color, getContext()).export());
        }
    }
}
