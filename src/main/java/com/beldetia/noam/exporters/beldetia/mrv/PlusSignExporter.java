/*
 * Writes a plus sign as an MReactionSign element with a generated id and its common graphical
 * attributes, holding a text field with "+" and its bounds as indented children.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.graphical.PlusSign;
import com.beldetia.noam.model.utility.IdGenerator;

class PlusSignExporter extends WithLineExporter {

    private final PlusSign plusSign;

    PlusSignExporter(PlusSign plusSign, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.plusSign = plusSign;
    }

    @Override
    public void export() {
        this.beginElement("MReactionSign");
        // Each export draws the next id from the generator, so exporting the same sign twice gives
        // two different ids.
        this.appendAttributeWithSpace("id", this.idGenerator.generateNextId());
        this.appendCommonGraphicalProperties(plusSign);
        this.endElement();

        this.increaseIndentLevel();
        this.appendContent();
        this.appendBounds(plusSign);
        this.decreaseIndentLevel();
        this.closeElement();
    }

    private void appendContent() {
        this.beginElement("Field");
        this.appendAttributeWithSpace("name", "text");
        this.endElementNoLineBreak();
        // The plus is written as CDATA on the same line as the opening Field tag.
        this.append("<![CDATA[+]]>");
        this.closeElement();
    }
}
