/*
 * Converts a NOAM arrow into a CCL polyline built by SketchArrowCclFactory, choosing the factory
 * method from the arrow type, the line style, the arc parameters and whether the tail has a style.
 * Head and tail locations are turned into MPoints, and the head length and width come from the
 * head style through NoamPointToAngstromConverter, with fallbacks of 0.6 and 0.4. Once the shape
 * is built, the line color and thickness are applied; arrow types other than SINGLE and DOUBLE
 * yield null.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.SketchArrowCclFactory;
import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.connector.noamtoccl.NoamPointConverter;
import com.beldetia.noam.connector.noamtoccl.NoamPointToAngstromConverter;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.LineStyle;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NoamArrowConverter extends AbstractNoamGraphicalConverter<Arrow, MPolyline> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoamArrowConverter.class);

    /**
     * Static and reused by every instance to turn NOAM points into MPoints.
     */
    private static final NoamPointConverter POINT_CONVERTER =
            new NoamPointConverter();

    NoamArrowConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    protected MPolyline doConvert(Arrow noamArrow) {
        // A null from convertArrow, caused by an unhandled arrow type, is passed through before
        // any styling.
        MPolyline cclArrow = convertArrow(noamArrow);
        if (cclArrow == null) {
            return null;
        }
        setLineColor(noamArrow, cclArrow);
        setPolyLineProperties(noamArrow, cclArrow);
        return cclArrow;
    }

    private MPolyline convertArrow(Arrow noamArrow) {
        // the CCL arrows are created by the SketchArrowCclFactory
        Arrow.ArrowType type = noamArrow.getArrowType();

        // Head and tail are dereferenced without checks, so both, and their locations, must be
        // present.
        ArrowEnding head = noamArrow.getHead();
        Point headLocation = head.getLocation();
        MPoint headMPoint = POINT_CONVERTER.convert(headLocation);

        ArrowEnding tail = noamArrow.getTail();
        Point tailLocation = tail.getLocation();
        MPoint tailMPoint = POINT_CONVERTER.convert(tailLocation);

        NoamPointToAngstromConverter converter = new NoamPointToAngstromConverter();
        // Both dimensions come only from the head style; a missing style or length gives the
        // fallback 0.6, which is used as is without the converter.
        double headLength = head.getStyle()
                .flatMap(ArrowEndingStyle::getLength)
                .map(converter::convert).orElse(0.6);
        // Same rule for the width: a missing value gives 0.4 unconverted.
        double headWidth = head.getStyle()
                .flatMap(ArrowEndingStyle::getWidth)
                .map(converter::convert).orElse(0.4);
        SketchArrowCclFactory factory = SketchArrowCclFactory.INSTANCE;

        // For DOUBLE, a tail with a style gives an equilibrium arrow and a tail without one gives
        // a retrosynthetic arrow.
        if (type == Arrow.ArrowType.DOUBLE) {
            MPolyline polyline = noamArrow.getTail().getStyle()
                    .map(tailStyle -> factory.createEquilibrium(headMPoint, tailMPoint,
                            headLength, headWidth))
                    .orElseGet(() -> factory.createRetrosynthetic(headMPoint, tailMPoint,
                            headLength, headWidth));
            return polyline;
        }
        if (type == Arrow.ArrowType.SINGLE) {
            Optional<LineStyle> lineStyle = noamArrow.getLineStyle();
            // An absent line style is handled like LOOPED; for example, SINGLE with no style, no
            // arc parameters and a styled tail yields a resonance arrow, and with an unstyled tail
            // a plain single arrow.
            if (lineStyle.isEmpty() || lineStyle.get() == LineStyle.LOOPED) {
                // Arc parameters take precedence: when present, a curved arrow is built from the
                // central angle between head and tail, and the tail style is ignored.
                MPolyline polyline = noamArrow.getArcParams()
                        .map(arc -> {
                            double angle = NoamConverterUtil.getCentralAngle(headLocation, tailLocation, arc);
                            return factory.createCurved(headMPoint, tailMPoint,
                                    headLength, headWidth, angle);
                        })
                        .orElseGet(() -> noamArrow.getTail().getStyle()
                                .map(tailStyle -> factory.createResonance(headMPoint, tailMPoint,
                                        headLength, headWidth))
                                .orElseGet(() -> factory.createSingle(headMPoint, tailMPoint,
                                headLength, headWidth)));
                return polyline;
            }
            MPolyline polyline;
            LineStyle style = lineStyle.get();
            switch (style) {
                // CROSSED and HASHED both map to the crossed factory arrow.
                case CROSSED:
                case HASHED:
                    polyline = factory.createCrossed(headMPoint, tailMPoint,
                            headLength, headWidth);
                    break;
                case DASHED:
                    polyline = factory.createDashed(headMPoint, tailMPoint,
                            headLength, headWidth);
                    break;
                // Any remaining style has no counterpart here and falls back to a single arrow
                // with a warning.
                default:
                    LOGGER.warn("No correspondence for line style \"{}\". Falling back to single.", style);
                    polyline = factory.createSingle(headMPoint, tailMPoint,
                            headLength, headWidth);
                    break;
            }
            return polyline;
        }
        // other arrow types are not converted
        return null;
    }

}
