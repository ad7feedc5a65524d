/*
 * Template for writing one graphical element as a graphic element. export calls overridable steps
 * in a fixed order: the id mapped from the element's reference id, GraphicType, bounds, colour and
 * line width, then the subclass's own attributes. Subclasses change the output by overriding these
 * hooks. When hasChildren returns true, the start tag is ended, appendChildElements writes nested
 * content one indent level deeper and the element is closed; otherwise the element self-closes.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Base exporter class for plain graphical elements.
 */
abstract class PlainGraphicalElementExporter<T extends PlainGraphicalElement> extends CdxmlExporterSupport implements Exporter {

    protected final T graphicalElement;
    private final String graphicTypeAttributeValue;

    PlainGraphicalElementExporter(T graphicalElement, CdxmlExporterContext context, String graphicType) {
        super(context);
        this.graphicalElement = Objects.requireNonNull(graphicalElement, "graphical element cannot be null");
        this.graphicTypeAttributeValue = graphicType;
    }

    PlainGraphicalElementExporter(T graphicalElement, CdxmlExporterContext context) {
        // Leaves the graphic type null; used by exporters such as PathAsCurveExporter, which
        // override export and never write GraphicType.
        this(graphicalElement, context, null);
    }

    @Override
    public void export() {
        beginGraphic();
        appendId();
        appendGraphicType();
        appendBounds();
        appendCommonGraphicalAttributes();
        appendTypeSpecificAttributes();

        if (hasChildren()) {
            endElement();
            increaseIndentLevel();
            appendChildElements();
            decreaseIndentLevel();
            closeElement();
        } else {
            selfCloseElement();
        }
    }

    protected void appendCommonGraphicalAttributes() {
        appendColor();
        appendLineWidth();
    }

    private void beginGraphic() {
        beginElement("graphic");
    }

    protected void appendId() {
        appendAttributeWithSpace("id", getContext().getIdFor(graphicalElement.getReferenceId()));
    }

    protected void appendBounds() {
        Optional<Bounds> boundsOpt = graphicalElement.getBounds();
        // default (empty) bounds are not written
        if (Optional.of(new Bounds()).equals(boundsOpt)) {
            return;
        }
        // Otherwise the top-left and bottom-right corners go to appendBoundingBox as a two-point
        // list; an empty Optional writes nothing.
        boundsOpt.ifPresent(b ->
                appendBoundingBox(List.of(
                        b.getTopLeft(),
                        b.getBottomRight())));
    }

    private void appendLineWidth() {
        // LineWidth is written, as the thickness's double value, only when a thickness is present.
        graphicalElement.getLineThickness()
                .ifPresent(thickness -> appendAttributeWithSpace("LineWidth", thickness.doubleValue()));
    }

    protected void appendColor() {
        graphicalElement.getLineColor().ifPresent(color -> new ColorExporter(color, getContext()).export());
    }

    private void appendGraphicType() {
        appendAttributeWithSpace("GraphicType", graphicTypeAttributeValue);
    }

    protected void appendTypeSpecificAttributes() {
        // nothing to do by default
    }

    protected boolean hasChildren() {
        return false;
    }

    protected void appendChildElements() {
    }
}
