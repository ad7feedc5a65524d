/*
 * Adds a line style to the shared line handling, read from the head ending's arrow flags. Bit 32
 * gives DASHED and bit 64 gives CROSSED. When neither bit is set, the style is left untouched.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;

import java.util.Optional;

abstract class AbstractCclPolyLineConverter<C extends MPolyline, N extends PlainGraphicalElement> extends
    AbstractCclGraphicalConverter<C, N> {

  AbstractCclPolyLineConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  void setGraphicalProperties(N lineHaving, MPolyline cclPolyLine) {
    super.setGraphicalProperties(lineHaving, cclPolyLine);
    toLineStyle(cclPolyLine).ifPresent(lineHaving::setLineStyle);
  }

  private Optional<LineStyle> toLineStyle(MObject mObject) {
    // The cast holds because the only caller, setGraphicalProperties, passes its MPolyline
    // parameter.
    MPolyline cclPolyLine = (MPolyline) mObject;

    // When both bits are set, DASHED wins because it is tested first.
    if (hasHeadArrowFlag(cclPolyLine, 32)) {
      return Optional.of(LineStyle.DASHED);
    }
    if (hasHeadArrowFlag(cclPolyLine, 64)) {
      return Optional.of(LineStyle.CROSSED);
    }
    return Optional.empty();
  }

  // ending index 1 is the head of the polyline
  private boolean hasHeadArrowFlag(MPolyline polyLine, int arrowFlag) {
    return (polyLine.getArrowFlags(1) & arrowFlag) != 0;
  }
}
