/*
 * Writes a rectangle as an MRectangle element. The opening tag gets a freshly generated id plus
 * the fill and line attributes, and the four corners follow as nested points one indent level
 * deeper, before the element is closed.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Rectangle;
import com.beldetia.noam.model.utility.IdGenerator;

class RectangleExporter extends WithLineExporter {

    private final Rectangle rect;

    RectangleExporter(Rectangle rect, DocumentWriter writer,
                      IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.rect = rect;
    }

    @Override
    public void export() {
        beginElement("MRectangle");
        appendAttributeWithSpace("id", idGenerator.generateNextId());
        appendBackgroundColor(rect);
        appendCommonGraphicalProperties(rect);
        endElement();
        increaseIndentLevel();
        // Corners are passed in the order top-left, top-right, bottom-right, bottom-left, and
        // MPointExporter writes them in that order, so changing the argument order changes the
        // point sequence in the output.
        Bounds bounds = new Bounds(rect.getTopLeft(),
                                   rect.getTopRight(),
                                   rect.getBottomRight(),
                                   rect.getBottomLeft());
        new MPointExporter(bounds, writer).export();
        decreaseIndentLevel();
        closeElement();
    }

}
