/*
 * Writes an Ellipse as an MEllipse element: a freshly generated id, the background color and the
 * shared graphical properties. Its bounds follow as an indented child, then the element is closed.
 * Each export takes one id from the generator.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.Ellipse;
import com.beldetia.noam.model.utility.IdGenerator;

class CircleExporter extends WithLineExporter {
    private final Ellipse ellipse;

    CircleExporter(Ellipse circle, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.ellipse = circle;
    }

    @Override
    public void export() {
        beginElement("MEllipse");
        appendAttributeWithSpace("id", idGenerator.generateNextId());
        appendBackgroundColor(ellipse);
        appendCommonGraphicalProperties(ellipse);
        endElement();
        // Indentation is raised only around the bounds and restored before the closing tag.
        increaseIndentLevel();
        appendBounds(ellipse);
        decreaseIndentLevel();
        closeElement();
    }
}
