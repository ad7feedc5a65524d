/*
 * Writes one "s" run for a single formatted text, with escaped content as its body. A text with
 * null or empty content writes nothing unless forced; a forced run is self-closed and carries only
 * a font index. Font, size, color and face attributes are written only when the text has a font or
 * a color. Font indices come from the context's shared font table.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.FormattedText;

/**
 * Exports a single text with formatting information, if any.
 */
class FormattedTextExporter extends CdxmlExporterSupport {

    private final FormattedText formattedText;
    private final boolean force;

    FormattedTextExporter(FormattedText text, CdxmlExporterContext context) {
        this(text, false, context);
    }

    FormattedTextExporter(FormattedText formattedText, boolean force, CdxmlExporterContext context) {
        super(context);
        this.formattedText = formattedText;
        this.force = force;
    }

    @Override
    public void export() {
        // The forced case is the one FormattedLabelExporter uses as a placeholder when a label has
        // no visible text.
        if (formattedText.getContent() == null || formattedText.getContent().isEmpty()) {
            if (force) {
                beginElement("s");
                appendFont();
                selfCloseElement();
            }
            return;
        }
        beginElement("s");
        // A text with a color but no font still goes through every appender, but size and face
        // need a font and add nothing, and the font index falls back to "0".
        if (hasFormatting()) {
            appendFont();
            appendSize();
            appendColor();
            appendFace();
        }
        endElementNoLineBreak();// keep white spaces significant
        appendContent();
        closeElement();
    }

    private void appendContent() {
        String textContent = formattedText.getContent();
        textContent = getEscapedString(textContent);
        append(textContent);
    }

    private boolean hasFormatting() {
        return formattedText.getFont().isPresent() || formattedText.getColor().isPresent();
    }

    private void appendFont() {
        FontTableManager fontManager = getContext().getFontTableManager();
        // The index is "0" when there is no font, the font has no family, or the family is not in
        // the font table.
        String fontIndex = formattedText.getFont()
            .flatMap(NoamFont::getFontFamily)
            .flatMap(fontManager::getFontIndex).orElse("0");
        appendAttributeWithSpace("font", fontIndex);
    }

    private void appendSize() {
        // The size is truncated, so 10.7 is written as 10.
        formattedText.getFont().flatMap(NoamFont::getSize).ifPresent(size -> appendAttributeWithSpace("size", size.intValue()));
    }

    protected void appendColor() {
        formattedText.getColor().ifPresent(color -> new ColorExporter(color, getContext()).export());
    }

    private void appendFace() {
        formattedText.getFont().ifPresent(font ->
            new FaceExporter(font, getContext(), "face", isFormula(font)).export()
        );
    }

    private boolean isFormula(NoamFont font) {
        // The text is treated as a formula only if the font sets no superscript, so an explicit
        // superscript wins over formula formatting.
        return font.getSuperScript().isEmpty() && formattedText.isFormula();
    }

    private static String getEscapedString(String content){
        // Content is escaped before it is appended, so characters that are special in the markup
        // end up as text.
        return content != null ? new Escaper().escape(content) : content;
    }
}
