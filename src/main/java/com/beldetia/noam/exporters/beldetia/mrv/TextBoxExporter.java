/*
 * Writes a text box as an MTextBox element. The opening tag carries a generated id and, only when
 * present, the default font color, font size, alignments, auto-resize flag, fill and line
 * settings. Nested one level deeper come a text Field holding the paragraphs and then the box's
 * bounds as points.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.utility.IdGenerator;

class TextBoxExporter extends WithLineExporter {

    private final TextBox textBox;

    TextBoxExporter(TextBox textBox, DocumentWriter writer, IdGenerator idGenerator) {
        super(writer, idGenerator);
        this.textBox = textBox;
    }

    @Override
    public void export() {
        beginElement("MTextBox");
        appendId();
        appendDefaultFontColorForSections();
        appendDefaultFontForSections();
        appendHorizontalAlignment();
        appendVerticalAlignment();
        appendAutoResize();
        appendBackgroundColor(textBox);
        appendCommonGraphicalProperties(textBox);
        endElement();
        increaseIndentLevel();
        appendContent();
        appendBounds(textBox);
        decreaseIndentLevel();
        closeElement();
    }

    private void appendId() {
        appendAttributeWithSpace("id", idGenerator.generateNextId());
    }

    private void appendDefaultFontColorForSections() {
        textBox.getDefaultFontColorForSections().ifPresent(color ->
                appendAttributeWithSpace("color", getColorCodeWithoutAlpha(color)));
    }

    private void appendDefaultFontForSections() {
        textBox.getDefaultFontForSections()
                .flatMap(NoamFont::getSize)
                .ifPresent(size -> appendAttributeWithSpace("fontScale", (double)size));
    }

    private void appendHorizontalAlignment() {
        textBox.getHorizontalAlignment().ifPresent(halign ->
                appendAttributeWithSpace("halign", halign.name()));
    }

    private void appendVerticalAlignment() {
        textBox.getVerticalAlignment().ifPresent(valign ->  {
            // MIDDLE is written as CENTER; every other vertical alignment is written using its
            // enum name unchanged.
            String converted = valign == TextBox.VerticalAlignment.MIDDLE ? "CENTER" : valign.name();
            appendAttributeWithSpace("valign", converted);
        });
    }

    private void appendAutoResize() {
        // A false flag writes nothing at all rather than autoSize="false".
        if (textBox.isAutoResize()) {
            appendAttributeWithSpace("autoSize", "true");
        }
    }

    private void appendContent() {
        beginElement("Field");
        appendAttributeWithSpace("name", "text");
        // The paragraph markup follows the Field tag on the same line, with no line break before
        // it.
        endElementNoLineBreak();
        new ParagraphExporter(textBox.getParagraphs(), writer).export();
        closeElement();
    }


}
