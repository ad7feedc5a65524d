/*
 * Classifies a polyline as one of seven sketch arrow kinds and builds the matching model arrow, or
 * returns empty when no kind matches. The checks run in a fixed order and the first match wins, so
 * a polyline that fits several kinds gets the earliest one. Every kind takes the same point and
 * arrowhead arguments; only the curved one adds the arc angle.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.SketchArrowNoamFactory;
import com.beldetia.noam.connector.SketchArrowVerifier;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.utility.IdGenerator;

import java.util.Optional;

public class CclSketchArrowConverter {

	private final IdGenerator idGenerator;

	public CclSketchArrowConverter(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	public Optional<Arrow> convert(MPolyline cclArrow) {
		SketchArrowVerifier verifier = SketchArrowVerifier.INSTANCE;
		SketchArrowNoamFactory factory = SketchArrowNoamFactory.INSTANCE;
		// The id is drawn before classification, so one id is used up even when the result is
		// empty.
		String id = idGenerator.generateNextId();
		if (verifier.isSingle(cclArrow)) {
			// Point 1 is passed before point 0, and the arrowhead length and width are read at
			// index 1.
			return Optional.of(factory.createSingle(id, cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1)));
		} else if (verifier.isCrossed(cclArrow)) {
			return Optional.of(factory.createCrossed(id, cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1)));
		} else if (verifier.isCurved(cclArrow)) {
			return Optional.of(factory.createCurved(id,
					cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1), cclArrow.getArcAngle()));
		} else if (verifier.isDashed(cclArrow)) {
			return Optional.of(factory.createDashed(id, cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1)));
		} else if (verifier.isResonance(cclArrow)) {
			return Optional.of(factory.createResonance(id, cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1)));
		} else if (verifier.isRetrosynthetic(cclArrow)) {
			return Optional.of(factory.createRetrosynthetic(id,
					cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1)));
		} else if (verifier.isEquilibrium(cclArrow)) {
			return Optional.of(factory.createEquilibrium(id,
					cclArrow.getPoint(1), cclArrow.getPoint(0), cclArrow.getArrowLength(1), cclArrow.getArrowWidth(1)));
		} else {
			return Optional.empty();
		}
	}
}
