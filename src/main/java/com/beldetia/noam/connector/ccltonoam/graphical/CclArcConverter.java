/*
 * Converts a polyline with a nonzero arc angle into an Arc between its first two points. The arc
 * uses circular arc parameters computed from those endpoints and the angle, and the shared line
 * color, thickness and style are then applied.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.connector.ccltonoam.CclPointConverter;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;

import java.util.Optional;

class CclArcConverter extends AbstractCclPolyLineConverter<MPolyline, Arc> {

  CclArcConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  public Arc doConvert(MPolyline source) {
    if (!isArc(source)) {
      throw new IllegalArgumentException("This polyline is not an arc");
    }

    // Only points 0 and 1 are read, so any further points of the polyline are ignored.
    Point start = CclPointConverter.INSTANCE.convert(source.getPoint(0));
    Point end = CclPointConverter.INSTANCE.convert(source.getPoint(1));
    double arcAngle = source.getArcAngle();

    Optional<ArcParams> arcParamsOpt = CclConverterUtil
        .calculateCircularArcParams(start, end, arcAngle);
    // When no arc parameters can be computed, the conversion fails with IllegalStateException
    // instead of producing a straight line.
    Arc graphicalArc = arcParamsOpt.map(
        arcParams -> GRAPHICAL_ELEMENT_FACTORY.createArc(idGenerator.generateNextId(), start, end,
            arcParams)).orElseThrow(() -> new IllegalStateException("Arc cannot be created"));
    setGraphicalProperties(graphicalArc, source);
    return graphicalArc;
  }

  static boolean isArc(MPolyline polyLine) {
    // The comparison with 0.0 is exact, so any nonzero angle counts as an arc, however small. The
    // dispatcher checks this only after ruling out arrows, so a curved arrow never reaches this
    // converter.
    return polyLine.getArcAngle() != 0.0;
  }
}
