/*
 * Converts a rectangle into a model rectangle spanning the bounds of its points, copies the shared
 * graphical properties, then adds a fill color.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MRectangle;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Rectangle;

class CclRectangleConverter extends AbstractCclPolyLineConverter<MRectangle, Rectangle> {

	CclRectangleConverter(CclConverterMediator mediator) {
		super(mediator);
	}

	@Override
	public Rectangle doConvert(MRectangle source) {
		Bounds points = CclConverterUtil.INSTANCE.toBounds(source.getPoints());
		Rectangle noamRectangle = GRAPHICAL_ELEMENT_FACTORY.createRectangle(idGenerator.generateNextId(), points);

		setGraphicalProperties(noamRectangle, source);
		// Runs after setGraphicalProperties; when the background yields no color, no fill color is
		// set.
		CclConverterUtil.INSTANCE.toColor(source.getBackground()).ifPresent(noamRectangle::setFillColor);
		return noamRectangle;
	}

}
