/*
 * Converts a noam arrow into a CCL reaction arrow running from tail to head. Its type is chosen
 * from the arrow kind and from whether the tail has a style.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRArrow;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.graphical.Arrow;

class NoamReactionArrowConverter implements Converter<Arrow, MRArrow> {

    private final NoamPointConverter noamPointConverter = new NoamPointConverter();

    @Override
    public MRArrow convert(Arrow noamArrow) {
        MPoint pointEnd = noamPointConverter.convert(noamArrow.getHead().getLocation());
        MPoint pointStart = noamPointConverter.convert(noamArrow.getTail().getLocation());
        MRArrow mrArrow = new MRArrow(pointStart, pointEnd);
        mrArrow.setArrow(true);
        mrArrow.setType(getMRArrowType(noamArrow));

        return mrArrow;
    }

    /**
     * A double arrow gives 3 with a styled tail and 2 without one. A single arrow gives 1 only
     * with a styled tail, and every other case gives 0.
     */
    private int getMRArrowType(Arrow noamArrow) {
        Arrow.ArrowType type = noamArrow.getArrowType();
        if (type == Arrow.ArrowType.DOUBLE) {
            boolean noTail = noamArrow.getTail().getStyle().isEmpty();
            return noTail ? 2 : 3;
        } if (type == Arrow.ArrowType.SINGLE && noamArrow.getTail().getStyle().isPresent()) {
            return 1;
        }
        return 0;
    }
}
