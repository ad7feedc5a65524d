/*
 * Collects JSON for graphical elements into one array. Each visit overload picks the exporter for
 * its element type, looks up that element's extra properties and appends the result only when the
 * exporter returns one. The caller calls accept on each element and then reads the array through
 * getJsonArrayForGraphObjects. The array is created once per visitor and never cleared, so one
 * instance accumulates results across all of its visits.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.Base64EncodedImage;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.Ellipse;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.model.graphical.PlusSign;
import com.beldetia.noam.model.graphical.Polygon;
import com.beldetia.noam.model.graphical.Rectangle;
import com.beldetia.noam.model.graphical.RoundedRectangle;
import com.beldetia.noam.model.graphical.SvgPath;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.graphical.UrlBasedImage;

class ExporterGraphicalElementVisitor implements GraphicalElementVisitor {

    /**
     * Grows by at most one entry per visit; its order follows the order of visits.
     */
    private final JsonArray jsonArrayForGraphObjects = new JsonArray();
    /**
     * Kept whole so each overload can look up the properties of its own element.
     */
    private final ExtraPropertiesContainer extraPropertiesContainer;

    ExporterGraphicalElementVisitor(ExtraPropertiesContainer extraPropertiesContainer) {
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public void dispatchVisit(GraphicalElement visitable) {
        // Double dispatch: the element's accept calls back into the visit overload matching its
        // concrete type.
        visitable.accept(this);
    }

    public void visit(TextBox textBox) {
        // An element whose exporter returns empty is dropped, so the array can hold fewer entries
        // than elements visited; each overload below follows this pattern.
        new TextBoxExporter(textBox, extraPropertiesContainer.getExtraProperties(textBox))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Base64EncodedImage image) {
        new Base64ContentImageExporter(image, extraPropertiesContainer.getExtraProperties(image))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(UrlBasedImage image) {
        new UrlBasedImageExporter(image, extraPropertiesContainer.getExtraProperties(image))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(PlusSign plusSign) {
        new PlusSignExporter(plusSign, extraPropertiesContainer.getExtraProperties(plusSign))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(SvgPath svgPath) {
        new SvgPathExporter(svgPath, extraPropertiesContainer.getExtraProperties(svgPath))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(CompositeGraphicalElement composite) {
        // Unlike every other overload here, the composite exporter receives the full container
        // instead of one element's properties.
        new CompositeExporter(composite, extraPropertiesContainer)
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Arc arc) {
        new ArcExporter(arc, extraPropertiesContainer.getExtraProperties(arc))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Arrow arrow) {
        new ArrowExporter(arrow, extraPropertiesContainer.getExtraProperties(arrow))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Bracket bracket) {
        new BracketExporter(bracket, extraPropertiesContainer.getExtraProperties(bracket))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Ellipse ellipse) {
        new EllipseExporter(ellipse, extraPropertiesContainer.getExtraProperties(ellipse))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Polygon polygon) {
        new PolygonExporter(polygon, extraPropertiesContainer.getExtraProperties(polygon))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Path path) {
        new PathExporter(path, extraPropertiesContainer.getExtraProperties(path))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(Rectangle rectangle) {
        new RectangleExporter(rectangle, extraPropertiesContainer.getExtraProperties(rectangle))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    public void visit(RoundedRectangle rectangle) {
        new RoundedRectangleExporter(rectangle, extraPropertiesContainer.getExtraProperties(rectangle))
            .toJson()
            .ifPresent(jsonArrayForGraphObjects::addValue);
    }

    /**
     * Returns the live field, so any visit made after this call still adds to the array the caller
     * holds.
     */
    public JsonArray getJsonArrayForGraphObjects() {
        return jsonArrayForGraphObjects;
    }

}
