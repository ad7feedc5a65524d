package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Ellipse;
import com.beldetia.noam.model.graphical.LineStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts an ellipse to an oval graphic. The bounding box holds the center and the end of the
 * major axis; the center and both axis ends are also written as 3D points.
 */
class EllipseExporter extends PlainGraphicalElementExporter<Ellipse> {

    EllipseExporter(Ellipse ellipse, CdxmlExporterContext context) {
        super(ellipse, context, "Oval");
    }

    @Override
    protected void appendBounds() {
        graphicalElement.getBounds().ifPresent(bounds ->
                appendBoundingBox(List.of(getCenter(bounds), getMajorAxisEnd(bounds))));
    }

    @Override
    protected void appendColor() {
        new WithFillColorsExporter<>(graphicalElement, getContext()).export();
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        List<String> types = new ArrayList<>();
        graphicalElement.getFillColor().ifPresent(color -> types.add("Filled"));
        graphicalElement.getLineStyle()
                .filter(style -> style == LineStyle.DASHED)
                .ifPresent(style -> types.add("Dashed"));
        if (!types.isEmpty()) {
            appendAttributeWithSpace("OvalType", String.join(" ", types));
        }
        graphicalElement.getBounds().ifPresent(bounds -> {
            appendAttributeWithSpace("Center3D", get3DPointWithSpace(getCenter(bounds)));
            appendAttributeWithSpace("MajorAxisEnd3D", get3DPointWithSpace(getMajorAxisEnd(bounds)));
            appendAttributeWithSpace("MinorAxisEnd3D", get3DPointWithSpace(getMinorAxisEnd(bounds)));
        });
    }

    private static Point getCenter(Bounds bounds) {
        return new Point(
                (bounds.getTopLeft().getX() + bounds.getBottomRight().getX()) / 2,
                (bounds.getTopLeft().getY() + bounds.getBottomRight().getY()) / 2);
    }

    /**
     * The horizontal half axis is the major one unless the ellipse is taller than wide.
     */
    private static boolean isWide(Bounds bounds) {
        return Math.abs(bounds.getBottomRight().getX() - bounds.getTopLeft().getX())
                >= Math.abs(bounds.getTopLeft().getY() - bounds.getBottomRight().getY());
    }

    private static Point getMajorAxisEnd(Bounds bounds) {
        return isWide(bounds) ? getHorizontalAxisEnd(bounds) : getVerticalAxisEnd(bounds);
    }

    private static Point getMinorAxisEnd(Bounds bounds) {
        return isWide(bounds) ? getVerticalAxisEnd(bounds) : getHorizontalAxisEnd(bounds);
    }

    private static Point getHorizontalAxisEnd(Bounds bounds) {
        return new Point(bounds.getBottomRight().getX(), getCenter(bounds).getY());
    }

    private static Point getVerticalAxisEnd(Bounds bounds) {
        return new Point(getCenter(bounds).getX(), bounds.getTopLeft().getY());
    }
}
