/*
 * Shared base for turning a drawing object into a graphical element. convert runs the subclass's
 * doConvert, then copies every entry of the source's property set as a string into the element's
 * extra properties in the mediator's document. Subclasses call setGraphicalProperties to carry
 * line color and thickness across. Ids come from the mediator's graphical object id generator,
 * which is captured once at construction.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.CclAngstromToPointConverter;
import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;
import com.beldetia.noam.model.utility.IdGenerator;

abstract class AbstractCclGraphicalConverter<C extends MObject, N extends PlainGraphicalElement>
    implements Converter<C, N> {

  protected CclConverterMediator mediator;
  protected IdGenerator idGenerator;

  protected static final GraphicalElementFactory GRAPHICAL_ELEMENT_FACTORY = DefaultGraphicalElementFactory.INSTANCE;

  AbstractCclGraphicalConverter(CclConverterMediator mediator) {
    this.mediator = mediator;
    this.idGenerator = mediator.getGraphicalObjectIdGenerator();
  }

  @Override
  public N convert(C source) {
    // doConvert may return null, as the bracket converter does for non-finite points;
    // convertProperties skips null, so convert then returns null too.
    N converted = doConvert(source);
    convertProperties(converted, source);
    return converted;
  }

  protected abstract N doConvert(C source);

  /**
   * Color is set only when the util yields one, and thickness only when the source has it
   * explicitly set, so unset values leave the element's defaults.
   */
  void setGraphicalProperties(N lineHaving, MPolyline cclPolyLine) {
    CclConverterUtil.INSTANCE.toColor(cclPolyLine.getLineColor()).ifPresent(lineHaving::setLineColor);
    if (cclPolyLine.isThicknessSet()) {
      setLineThickness(lineHaving, cclPolyLine.getThickness());
    }
  }

  void setLineThickness(PlainGraphicalElement shape, double thickness) {
    // The source thickness is passed through CclAngstromToPointConverter, so the element stores it
    // in points.
    shape.setLineThickness(new CclAngstromToPointConverter().convert(thickness));
  }

  /**
   * Values are stored through toString, so typed property values reach the document as text only.
   */
  void convertProperties(GraphicalElement graphicalElement, MObject mObject) {
    if (graphicalElement != null) {
      ExtraProperties extraProperties = mediator.getNoamDocument()
          .getExtraProperties(graphicalElement);
      mObject.propertySet()
          .forEach(entry -> extraProperties.add(entry.getKey(), entry.getValue().toString()));
    }
  }
}
