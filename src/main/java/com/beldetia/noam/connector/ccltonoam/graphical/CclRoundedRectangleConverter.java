/*
 * Converts a rounded rectangle the same way as a plain rectangle, adding its arc width and height,
 * then copies the graphical properties and the background as fill color.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MRoundedRectangle;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.RoundedRectangle;

class CclRoundedRectangleConverter extends AbstractCclPolyLineConverter<MRoundedRectangle, RoundedRectangle> {

	CclRoundedRectangleConverter(CclConverterMediator mediator) {
		super(mediator);
	}

	@Override
	public RoundedRectangle doConvert(MRoundedRectangle source) {
		Bounds points = CclConverterUtil.INSTANCE.toBounds(source.getPoints());
		// Arc width and height pass to the factory unchanged, with no scaling.
		double arcWidth = source.getArcWidth();
		double arcHeight = source.getArcHeight();
		RoundedRectangle noamRectangle = GRAPHICAL_ELEMENT_FACTORY.createRoundedRectangle(idGenerator.generateNextId(), points, arcWidth, arcHeight);

		setGraphicalProperties(noamRectangle, source);
		// Set only when the background converts to a color.
		CclConverterUtil.INSTANCE.toColor(source.getBackground()).ifPresent(noamRectangle::setFillColor);
		return noamRectangle;
	}

}
