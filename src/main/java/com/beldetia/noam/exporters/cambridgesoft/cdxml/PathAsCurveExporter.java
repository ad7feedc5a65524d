/*
 * Writes a path of more than two points as a self-closed curve element: the id, the CurvePoints
 * list, the base class's colour and line width, then an optional line type. The constructor's
 * point-count check runs only when assertions are enabled.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Path;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Converts a curve stored as a Path instance.
 */
class PathAsCurveExporter extends PlainGraphicalElementExporter<Path> {

    PathAsCurveExporter(Path path, CdxmlExporterContext context) {
        super(path, context);
        assert path.getPoints().size() > 2;
    }

    @Override
    public void export() {
        beginCurve();
        appendId();
        appendCurvePoints();
        appendCommonGraphicalAttributes();
        appendTypeSpecificAttributes();
        selfCloseCurve();
    }

    @Override
    protected void appendTypeSpecificAttributes() {
        graphicalElement.getLineStyle().ifPresent(style ->
                new LineTypeExporter(style, getContext()).export());
    }

    private void appendCurvePoints() {
        // every point is written three times
        String curvePointsValue = graphicalElement.getPoints().stream()
                .map(this::get2DPointWithSpace)
                .flatMap(s -> Stream.of(s, s, s))
                .collect(Collectors.joining(" "));
        // With points A, B and C the value is "A A A B B B C C C", where each A is the
        // space-separated coordinate text from get2DPointWithSpace.
        appendAttributeWithSpace("CurvePoints", curvePointsValue);
    }

    private void beginCurve() {
        beginElement("curve");
    }

    private void selfCloseCurve() {
        selfCloseElement();
    }
}
