/*
 * Converts a bracket into a Bracket shaped by the bounds of its points, with type and orientation
 * mapped from integer codes. A bracket with any non-finite coordinate yields null. An unknown code
 * throws IllegalArgumentException and stops the conversion rather than falling back to a default.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MBracket;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Bracket;

public class CclBracketConverter extends AbstractCclPolyLineConverter<MBracket, Bracket> {

  public CclBracketConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  public Bracket doConvert(MBracket source) {
    if (isExtreme(source)) {
      // Returning null also skips convertProperties, and the dispatcher turns this into an empty
      // Optional.
      return null;
    }
    Bounds points = CclConverterUtil.INSTANCE.toBounds(source.getPoints());
    // The type is mapped before the orientation, so a bracket with both codes invalid reports the
    // type error.
    Bracket.BracketType type = toBracketType(source.getType());
    Bracket.BracketOrientation orientation = toBracketOrientation(source.getBracketOrientation());
    Bracket noamBracket = GRAPHICAL_ELEMENT_FACTORY.createBracket(idGenerator.generateNextId(), points, type, orientation);
    setGraphicalProperties(noamBracket, source);
    return noamBracket;
  }

  // brackets with non-finite coordinates are not converted
  private boolean isExtreme(MBracket source) {
    // One NaN or infinite x, y or z on any point is enough; for example, a point at (1, Infinity,
    // 0) excludes the whole bracket.
    for (MPoint point : source.getPoints()) {
      if (!Double.isFinite(point.getLocation().x) || !Double.isFinite(point.getLocation().y)
          || !Double.isFinite(point.getLocation().z)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Codes 0 to 3 map to round, square, braces and chevrons; for example, 2 gives BRACES and 7
   * throws.
   */
  private Bracket.BracketType toBracketType(int cclType) {
    Bracket.BracketType type;
    switch (cclType) {
      case 0:
        type = Bracket.BracketType.ROUND;
        break;
      case 1:
        type = Bracket.BracketType.SQUARE;
        break;
      case 2:
        type = Bracket.BracketType.BRACES;
        break;
      case 3:
        type = Bracket.BracketType.CHEVRONS;
        break;
      default:
        throw new IllegalArgumentException("Unknown bracket type: " + cclType);
    }
    return type;
  }

  /**
   * Only codes 4 and 5 are accepted, giving single and double; the codes 0 to 3 that are valid as
   * types throw here.
   */
  private Bracket.BracketOrientation toBracketOrientation(int cclOrientation) {
    Bracket.BracketOrientation orientation;
    switch (cclOrientation) {
      case 4:
        orientation = Bracket.BracketOrientation.SINGLE;
        break;
      case 5:
        orientation = Bracket.BracketOrientation.DOUBLE;
        break;
      default:
        throw new IllegalArgumentException("Unknown bracket orientation: " + cclOrientation);
    }
    return orientation;
  }
}
