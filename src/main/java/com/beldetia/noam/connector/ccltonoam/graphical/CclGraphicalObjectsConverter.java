/*
 * Chooses and runs a converter for one drawing object by its exact runtime class, creating a fresh
 * converter with the shared mediator on each call. Chemical structures, unknown classes and
 * converters that return null all give an empty Optional. Polylines are tried as arrows first,
 * then as arcs, then as plain polylines.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MEllipse;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MReactionSign;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MRoundedRectangle;
import beldetia.struc.graphics.MTextBox;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CclGraphicalObjectsConverter {

  private static final Logger LOGGER = LoggerFactory.getLogger(CclGraphicalObjectsConverter.class);

  private final CclConverterMediator mediator;

  public CclGraphicalObjectsConverter(CclConverterMediator mediator) {
    this.mediator = mediator;
  }

  public Optional<GraphicalElement> toGraphicalElement(MObject mObject) {
    // Class identity is compared, not instanceof, so a subclass of any listed type falls to the
    // unknown branch and is only logged.
    Class<? extends MObject> mClass = mObject.getClass();

    GraphicalElement graphicalElement = null;

    if (mClass == MChemicalStruct.class) {
      // Structures return empty at once, without the warning that unknown types get.
      return Optional.empty();
    } else if (mClass == MTextBox.class) {
      graphicalElement = new CclTextBoxConverter(mediator).convert((MTextBox) mObject);

    } else if (mClass == MReactionSign.class) {
      graphicalElement = new CclReactionSignConverter(mediator).convert((MReactionSign) mObject);

    } else if (mClass == MPolyline.class) {
      MPolyline mPolyLine = (MPolyline) mObject;
      // An arrow with a nonzero arc angle goes to the arrow converter, which bends the arrow
      // itself, and never reaches the arc converter.
      if (mPolyLine.isArrow()) {
        graphicalElement = new CclArrowConverter(mediator).convert(mPolyLine);
      } else if (CclArcConverter.isArc(mPolyLine)) {
        graphicalElement = new CclArcConverter(mediator).convert(mPolyLine);
      } else {
        graphicalElement = new CclPolyLineConverter(mediator).convert(mPolyLine);
      }

    } else if (mClass == MEllipse.class) {
      graphicalElement = new CclEllipseConverter(mediator).convert((MEllipse)mObject);

    } else if (mClass == MRoundedRectangle.class) {
      graphicalElement = new CclRoundedRectangleConverter(mediator).convert((MRoundedRectangle)mObject);

    } else if (mClass == MBracket.class) {
      graphicalElement = new CclBracketConverter(mediator).convert((MBracket) mObject);

    } else if (mClass == MRectangle.class) {
      graphicalElement = new CclRectangleConverter(mediator).convert((MRectangle) mObject);

    } else {
      LOGGER.warn("Unknown type, not converted: " + mClass );
    }
    // ofNullable covers both the unknown branch and converters that return null, such as the
    // bracket converter for non-finite points.
    return Optional.ofNullable(graphicalElement);
  }

}
