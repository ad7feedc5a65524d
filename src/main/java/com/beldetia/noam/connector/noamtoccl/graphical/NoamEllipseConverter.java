/*
 * Supplies an empty MEllipse to the bounded-shape template, so an ellipse is converted from its
 * bounds with its line color, fill color and thickness.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.graphics.MEllipse;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.graphical.Ellipse;

class NoamEllipseConverter
        extends NoamBoundedGraphicalConverter<Ellipse, MEllipse> {


    NoamEllipseConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    MEllipse newInstance() {
        return new MEllipse();
    }

}
