/*
 * Writes an MBracket element with a freshly generated id, the bracket type and orientation, and
 * the shared graphical properties. Its bounds go inside as a child one indent level deeper, and
 * then the element is closed. Each export takes one id from the generator.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.utility.IdGenerator;

class BracketExporter extends WithLineExporter {
    private final Bracket bracket;

    BracketExporter(Bracket bracket, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.bracket = bracket;
    }

    @Override
    public void export() {
        beginElement("MBracket");
        appendAttributeWithSpace("id", idGenerator.generateNextId());
        appendAttributeWithSpace("type", bracket.getBracketType().toString());
        appendAttributeWithSpace("orientation", bracket.getOrientation().toString());
        appendCommonGraphicalProperties(bracket);
        endElement();
        // Indentation is raised only around the bounds and restored before the closing tag.
        increaseIndentLevel();
        appendBounds(bracket);
        decreaseIndentLevel();
        closeElement();
    }
}
