/*
 * Writes a graphical path as an MPolyline element, with an id from the shared generator and the
 * common graphical attributes, then its points nested one indent level deeper.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.model.utility.IdGenerator;

class LineExporter extends WithLineExporter {

    private final Path line;

    LineExporter(Path line, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.line = line;
    }

    @Override
    public void export() {
        beginElement("MPolyline");
        // Each export consumes the next id from the generator passed in, so exporting the same
        // line twice gives two different ids.
        appendAttributeWithSpace("id", idGenerator.generateNextId());
        appendCommonGraphicalProperties(line);

        endElement();
        increaseIndentLevel();

        new MPointExporter(line.getPoints(), writer).export();

        decreaseIndentLevel();
        closeElement();
    }

}
