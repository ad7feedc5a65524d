/*
 * Writes paragraphs inside one CDATA section, joined by the platform line separator, each through
 * FormattedTextExporter on the same writer.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParagraphExporter extends MrvExporterSupport {
    private final List<Paragraph> paragraphs;

    ParagraphExporter(List<Paragraph> paragraphs, DocumentWriter writer) {
        super(writer);
        this.paragraphs = paragraphs;
    }

    @Override
    public void export() {
        this.append("<![CDATA[");
        this.printContent(true);
        this.append("]]>");
    }

    private void printContent(boolean formatted) {
        // The separator goes before every paragraph but the first, so three paragraphs get two
        // separators and an empty list leaves an empty CDATA section.
        boolean firstItem = true;
        for (Paragraph paragraph : paragraphs) {
            if (!firstItem) {
                this.append(System.lineSeparator());
            }
            this.printParagraph(paragraph, formatted);
            firstItem = false;
        }
    }

    private void printParagraph(Paragraph paragraph, boolean formatted) {
        if (formatted) {
            new FormattedTextExporter(paragraph.getTexts(), writer).export();
        } else {
            this.append(paragraph.getTextualContent());
        }
    }

    private boolean hasPlainContent(FormattedText formattedText) {
        // True only with no font, no color and content made of ASCII letters, digits and spaces,
        // case ignored; "Ab 1" qualifies, "a-b" does not.
        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(formattedText.getContent());
        return formattedText.getFont().isEmpty() && formattedText.getColor().isEmpty() && !m.find();
    }
}
