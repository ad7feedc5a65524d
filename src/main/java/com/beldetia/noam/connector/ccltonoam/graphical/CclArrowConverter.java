/*
 * Converts a polyline flagged as an arrow. A CclSketchArrowConverter is tried first; when it
 * yields nothing, toArrow builds the arrow from the polyline's ending data, with ending 1 as the
 * head and ending 0 as the tail. Head flags choose a single or double arrow and block or open
 * tips, and for single arrows also a crossed or dashed line. A nonzero arc angle bends the result,
 * and the shared line properties are applied last.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.SketchArrowNoamFactory;
import com.beldetia.noam.connector.ccltonoam.CclAngstromToPointConverter;
import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.LineStyle;

import java.util.Optional;

class CclArrowConverter extends AbstractCclPolyLineConverter<MPolyline, Arrow> {

  CclArrowConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  public Arrow doConvert(MPolyline polyLine) {
    if (!polyLine.isArrow()) {
      throw new IllegalArgumentException("This polyline is not an arrow");
    }

    CclSketchArrowConverter arrowConverter = new CclSketchArrowConverter(mediator.getGraphicalObjectIdGenerator());
    // orElse evaluates toArrow before the Optional is checked, so the fallback is built, and draws
    // an id from the generator, even when the sketch result is used.
    Arrow arrow = arrowConverter.convert(polyLine).orElse(toArrow(polyLine));

    // This reapplies the style from the head bits through the parent class and can overwrite a
    // style that toArrow set.
    setGraphicalProperties(arrow, polyLine);
    return arrow;
  }

  // ending index 0 is the tail, 1 is the head of the polyline
  private Arrow toArrow(MPolyline polyLine) {
    // Both endings share one tip type. Head flags of 0 give a single arrow with BLOCK tips; flags
    // with none of the tested bits give a double arrow with OPEN tips.
    boolean singleFlag = hasSingleFlag(polyLine);
    ArrowEndingStyle.Type type = singleFlag ? ArrowEndingStyle.Type.BLOCK : ArrowEndingStyle.Type.OPEN;
    ArrowEndingStyle headStyle = createStyle(polyLine, 1, type);
    ArrowEndingStyle tailStyle = null;
    // The tail gets its own tip when ending 0 has a nonzero length.
    if (polyLine.getArrowLength(0) != 0) {
      tailStyle = createStyle(polyLine, 0, type);
    } else if (hasArrowFlag(polyLine, 0, 1)
        && !hasArrowFlag(polyLine, 1, 8)) {
      // Otherwise, flag 1 on the tail without flag 8 on the head gives the tail a tip built from
      // the head's ending 1, so both tips match.
      tailStyle = createStyle(polyLine, 1, type);
    }

    Arrow arrow;
    if (singleFlag) {
      arrow = createSingle(polyLine, headStyle, tailStyle);
      if (isCrossed(polyLine)) {
        arrow.setLineStyle(LineStyle.CROSSED);
      } else if (isDashed(polyLine)) {
        arrow.setLineStyle(LineStyle.DASHED);
      }
    } else {
      arrow = createDouble(polyLine, headStyle, tailStyle);
    }

    // The arc uses the created arrow's tail and head locations. If no parameters result, the arrow
    // stays straight.
    if (polyLine.getArcAngle() != 0) {
      Optional<ArcParams> arcParamsOpt = CclConverterUtil
          .calculateCircularArcParams(arrow.getTail().getLocation(), arrow.getHead().getLocation(),
              polyLine.getArcAngle());
      arcParamsOpt.ifPresent(arrow::setArcParams);
    }
    return arrow;
  }

  private boolean hasSingleFlag(MPolyline polyLine) {
    int headFlag = polyLine.getArrowFlags(1);
    // A head with flags 0, or with any of bits 0x20, 0x40 or 0x80 set, counts as single.
    return headFlag == 0 || (headFlag & 0x40) != 0 || (headFlag & 0x80) != 0
        || (headFlag & 0x20) != 0;
  }

  private Arrow createSingle(MPolyline polyLine, ArrowEndingStyle headStyle, ArrowEndingStyle tailStyle) {
    // Point 1 is passed as the head location and point 0 as the tail, matching the ending indices;
    // createDouble differs only in ArrowType.
    return SketchArrowNoamFactory.INSTANCE
        .createArrowWithStyles(idGenerator.generateNextId(), polyLine.getPoint(1),
            polyLine.getPoint(0), Arrow.ArrowType.SINGLE, headStyle, tailStyle);
  }

  private Arrow createDouble(MPolyline polyLine, ArrowEndingStyle headStyle, ArrowEndingStyle tailStyle) {
    return SketchArrowNoamFactory.INSTANCE
        .createArrowWithStyles(idGenerator.generateNextId(), polyLine.getPoint(1),
            polyLine.getPoint(0), Arrow.ArrowType.DOUBLE, headStyle, tailStyle);
  }

  private ArrowEndingStyle createStyle(MPolyline polyLine, int ending, ArrowEndingStyle.Type type) {
    ArrowEndingStyle style = new ArrowEndingStyle(type);
    CclAngstromToPointConverter converter = new CclAngstromToPointConverter();
    // Length, width and alignment are all read from the same ending, so a tail built from ending 1
    // copies the head's size and alignment.
    style.setLength(converter.convert(polyLine.getArrowLength(ending)));
    style.setWidth(converter.convert(polyLine.getArrowWidth(ending)));
    style.setAlignment(toAlignment(polyLine, ending));
    return style;
  }

  private ArrowEndingStyle.Alignment toAlignment(MPolyline polyLine, int ending) {
    // Bits 0x10 and 2 both give LEFT and are checked before bit 4, so LEFT wins when bits
    // conflict; with none of these bits set, the result is BOTH.
    if ((polyLine.getArrowFlags(ending) & 0x10) != 0) {
      return ArrowEndingStyle.Alignment.LEFT;
    }
    if ((polyLine.getArrowFlags(ending) & 2) != 0) {
      return ArrowEndingStyle.Alignment.LEFT;
    }
    if ((polyLine.getArrowFlags(ending) & 4) != 0) {
      return ArrowEndingStyle.Alignment.RIGHT;
    }
    return ArrowEndingStyle.Alignment.BOTH;
  }

  private boolean isCrossed(MPolyline polyLine) {
    return hasArrowFlag(polyLine, 1, 64);
  }

  private boolean isDashed(MPolyline polyLine) {
    return hasArrowFlag(polyLine, 1, 32);
  }

  private boolean hasArrowFlag(MPolyline polyLine, int ending, int arrowFlag) {
    return (polyLine.getArrowFlags(ending) & arrowFlag) != 0;
  }
}
