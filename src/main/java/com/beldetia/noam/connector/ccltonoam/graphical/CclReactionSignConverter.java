/*
 * Turns a reaction sign into a plus sign placed at the bounds derived from the sign's points,
 * under a fresh id; unlike the shape converters, it copies no line properties or colors.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MReactionSign;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.PlusSign;

class CclReactionSignConverter extends AbstractCclGraphicalConverter<MReactionSign, PlusSign> {

	CclReactionSignConverter(CclConverterMediator mediator) {
		super(mediator);
	}

	public PlusSign doConvert(MReactionSign reactionSign) {
		Bounds bounds = CclConverterUtil.INSTANCE.toBounds(reactionSign.getPoints());
		return GRAPHICAL_ELEMENT_FACTORY.createPlusSign(idGenerator.generateNextId(), bounds);
	}

}
