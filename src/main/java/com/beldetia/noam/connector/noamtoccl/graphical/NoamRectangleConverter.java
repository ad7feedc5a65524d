/*
 * Supplies an empty MRectangle to the bounded-shape template, so a rectangle is converted from its
 * bounds with its line color, fill color and thickness.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.graphics.MRectangle;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.graphical.Rectangle;

class NoamRectangleConverter
        extends NoamBoundedGraphicalConverter<Rectangle, MRectangle> {


    NoamRectangleConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    MRectangle newInstance() {
        return new MRectangle();
    }

}
