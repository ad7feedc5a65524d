/*
 * Writes a text box as a CDXML "t" element. The runs of all paragraphs are flattened into one
 * list. If any exist, an opening tag carrying id, position, bounds and justification is written,
 * each run is exported by FormattedTextExporter inside it, and the element is closed. openT raises
 * the indent level and closeT lowers it, so the two must stay paired. A box with no runs writes
 * nothing at all.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

class TextBoxExporter extends PlainGraphicalElementExporter<TextBox> {

    TextBoxExporter(TextBox graphicalElement, CdxmlExporterContext context) {
        super(graphicalElement, context);
    }

    @Override
    public void export() {

        List<FormattedText> formattedTexts = graphicalElement.getParagraphs().stream()
                .flatMap(paragraph -> paragraph.getTexts().stream())
                .toList();

        if (!formattedTexts.isEmpty()) {

            openT();
            formattedTexts.forEach(formattedText ->
                    new FormattedTextExporter(formattedText, getContext()).export()
            );
            closeT();
        }
    }

    private void openT() {
        beginElement("t");
        appendId();
        appendLocation();
        appendBounds();
        appendHorizontalAlignment();
        endElement();
        increaseIndentLevel();
    }

    private void appendLocation() {

        Optional<Bounds> boundsOpt = graphicalElement.getBounds();

        // Bounds equal to a default-constructed Bounds skip the "p" attribute. Absent bounds get
        // past this check and fail below with IllegalStateException.
        if (Optional.of(new Bounds()).equals(boundsOpt)) {
            return;
        }

        Point location = boundsOpt
                .orElseThrow(() -> new IllegalStateException("Graphical object has no bounds"))
                .getTopLeft();

        appendAttributeWithSpace("p", get2DPointWithSpace(location));
    }

    private void closeT() {
        decreaseIndentLevel();
        closeElement();
    }

    private void appendHorizontalAlignment() {

        graphicalElement.getHorizontalAlignment().ifPresent(alignment -> appendAttributeWithSpace("Justification", getJustification(alignment)));
    }

    /**
     * Maps each alignment to its CDXML Justification value, so JUSTIFIED becomes "Full".
     */
    private static String getJustification(TextBox.HorizontalAlignment alignment) {

        return switch (alignment) {
            case LEFT -> "Left";
            case RIGHT -> "Right";
            case CENTER -> "Center";
            case JUSTIFIED -> "Full";
        };
    }
}
