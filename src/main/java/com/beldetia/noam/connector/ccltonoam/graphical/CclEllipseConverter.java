/*
 * Converts an ellipse into an Ellipse sized by the bounds of its points, then applies the shared
 * line color, thickness and style.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MEllipse;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Ellipse;

class CclEllipseConverter extends AbstractCclPolyLineConverter<MEllipse, Ellipse> {

  CclEllipseConverter(CclConverterMediator mediator) {
    super(mediator);
  }

  @Override
  public Ellipse doConvert(MEllipse source) {
    Bounds points = CclConverterUtil.INSTANCE.toBounds(source.getPoints());
    Ellipse noamEllipse = GRAPHICAL_ELEMENT_FACTORY.createEllipse(idGenerator.generateNextId(), points);
    setGraphicalProperties(noamEllipse, source);
    // The background becomes the fill only when the util yields a color; otherwise the ellipse
    // keeps its default fill.
    CclConverterUtil.INSTANCE.toColor(source.getBackground()).ifPresent(noamEllipse::setFillColor);
    return noamEllipse;
  }
}
