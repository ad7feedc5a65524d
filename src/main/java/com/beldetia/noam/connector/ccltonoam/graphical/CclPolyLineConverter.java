/*
 * Converts a polyline into either a closed Polygon or an open Path, then applies the shared
 * graphical properties to whichever was built. Each branch converts the points and takes a fresh
 * id from the generator.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.connector.ccltonoam.CclPointConverter;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Path;
import com.beldetia.noam.model.graphical.Polygon;

import java.util.List;

class CclPolyLineConverter extends AbstractCclPolyLineConverter<MPolyline, Path> {

	CclPolyLineConverter(CclConverterMediator mediator) {
		super(mediator);
	}

	public Path doConvert(MPolyline polyline) {
		Path element = isValidPolygon(polyline) ? createPolygon(polyline) : createPath(polyline);
		setGraphicalProperties(element, polyline);
		return element;
	}

	private Path createPath(MPolyline polyline) {
		List<Point> points = CclPointConverter.INSTANCE.convert(polyline.getPoints());
		return GRAPHICAL_ELEMENT_FACTORY.createPath(idGenerator.generateNextId(), points);
	}

	private Polygon createPolygon(MPolyline polyline) {
		List<Point> points = CclPointConverter.INSTANCE.convert(polyline.getPoints());
		// The last point repeats the first, so it is dropped: five points A,B,C,D,A give the
		// polygon A,B,C,D.
		Polygon polygon = GRAPHICAL_ELEMENT_FACTORY.createPolygon(idGenerator.generateNextId(), points.subList(0, points.size() - 1));
		CclConverterUtil.INSTANCE.toColor(polyline.getBackground()).ifPresent(polygon::setFillColor);
		return polygon;
	}

	private boolean isValidPolygon(MPolyline polyline) {
		MPoint[] points = polyline.getPoints();
		// Counts as closed only with four or more points, the first equal to the last, and the
		// lowest flag bit set; a closed triangle has four points.
		return points.length > 3 && points[0].equals(points[points.length - 1]) && (polyline.getFlags() & 1) != 0;
	}

}
