/*
 * Writes the colortable element from the shared ColorTableManager: a fresh ID, the two fixed white
 * and black entries, then one color element per collected color, with channels scaled by
 * getCdxmlColor. An empty table writes nothing at all.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.graphical.Color;

import java.util.List;

/**
 * Intelligent token generator that writes colors in the CDXML 'colortable' element.
 *
 */
class ColorTableExporter extends CdxmlExporterSupport implements Exporter {

    public static final String DEFAULT_BACKGROUND_COLOR = "<color r=\"1\" g=\"1\" b=\"1\"/>";
    public static final String DEFAULT_FOREGROUND_COLOR = "<color r=\"0\" g=\"0\" b=\"0\"/>";
    /**
     * The initializer runs after the super constructor has set the context, and getColors returns
     * a copy, so colors added to the manager after this exporter is built are not written.
     */
    private final List<Color> colors = getContext().getColorTableManager().getColors();

    ColorTableExporter(CdxmlExporterContext context) {
        super(context);
    }

    @Override
    public void export() {
        if (colors == null || colors.isEmpty()) {
            return;
        }

        beginColorTable();
        appendConstantColors();
        appendColors();
        closeColorTable();
    }

    /**
     * Appends default, relative colors to the CDXML output.
     */
    private void appendConstantColors() {
        appendLine(DEFAULT_BACKGROUND_COLOR);
        appendLine(DEFAULT_FOREGROUND_COLOR);
    }

    /**
     * Appends every color in {@code colors} field.
     */
    private void appendColors() {
        colors.forEach(color -> {
            ColorTableManager.CdxmlColor cdxmlColor = ColorTableManager.getCdxmlColor(color);
            beginElement("color");
            // A channel of 255 is written as "1" and 128 as "0.5020", since other values are
            // divided by 255 and given four decimals.
            appendAttributeWithSpace("r", cdxmlColor.red());
            appendAttributeWithSpace("g", cdxmlColor.green());
            appendAttributeWithSpace("b", cdxmlColor.blue());
            selfCloseElement();
        });
    }

    private void beginColorTable() {
        beginElement("colortable");
        appendAttributeWithSpace("id", getContext().getNextId());
        endElement();
        increaseIndentLevel();
    }

    private void closeColorTable() {
        decreaseIndentLevel();
        closeElement();
    }
}
