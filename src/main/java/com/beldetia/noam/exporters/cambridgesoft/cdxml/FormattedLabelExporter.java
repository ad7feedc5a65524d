/*
 * Writes a text element "t" for a list of formatted texts. The element opens with a fresh id, an
 * optional color and an optional position, then holds one "s" run per text, and then closes. When
 * no text has non-empty content, one forced empty run carrying only a font attribute is added, so
 * the element still holds at least one run. The position is only written if setLocation was called
 * before export.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class FormattedLabelExporter extends CdxmlExporterSupport implements Exporter {

    private final List<FormattedText> formattedTexts;
    private final Color color;
    private Point location;

    FormattedLabelExporter(List<FormattedText> formattedTexts, Color color, CdxmlExporterContext context) {
        super(context);
        this.formattedTexts = formattedTexts;
        this.color = color;
    }

    @Override
    public void export() {
        // An empty list writes nothing at all, not even an empty "t" element.
        if (formattedTexts.isEmpty()) {
            return;
        }
        // Attributes must all be written before the opening tag is ended, and the indent is raised
        // only after that, so the child runs nest one level deeper.
        openT();
        appendFormattedLabel();
        closeT();
    }

    private void openT() {
        beginElement("t");
        appendId();
        appendColor();
        appendP();
        endElement();
        increaseIndentLevel();
    }

    private void appendP() {
        if (null != location) {
            appendAttributeWithSpace("p", get2DPointWithSpace(location));
        }
    }

    private void appendColor() {
        if (null != color) {
            new ColorExporter(color, getContext()).export();
        }
    }

    private void appendId() {
        appendAttributeWithSpace("id", getContext().getNextId());
    }

    private void closeT() {
        decreaseIndentLevel();
        closeElement();
    }

    private void appendFormattedLabel() {
        // A local boolean can't be assigned inside the lambda, so a mutable holder records whether
        // any run had real content.
        AtomicBoolean anythingExported = new AtomicBoolean();
        formattedTexts.forEach(text -> {
            new FormattedTextExporter(text, getContext()).export();
            if (null != text && null != text.getContent() && !text.getContent().isEmpty()) {
                anythingExported.set(true);
            }
        });
        // For example, texts with contents "" and null export no runs of their own, so this
        // placeholder run is the only child.
        if (!anythingExported.get()) {
            new FormattedTextExporter(new FormattedText(""), true, getContext()).export();
        }
    }

    public void setLocation(Point location) {
        this.location = location;
    }
}
