/*
 * Converts a NOAM rounded rectangle through the bounded-shape template, then adds the corner arc
 * height and width.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.graphics.MRoundedRectangle;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.RoundedRectangle;

class NoamRoundedRectangleConverter extends
        NoamBoundedGraphicalConverter<RoundedRectangle, MRoundedRectangle> {

    NoamRoundedRectangleConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    MRoundedRectangle newInstance() {
        return new MRoundedRectangle();
    }

    @Override
    protected MRoundedRectangle convertBounds(RoundedRectangle noamObject,
            Bounds bounds) {
        // The base sets points, colors and thickness first; this runs only when bounds exist,
        // since doConvert returns null otherwise.
        MRoundedRectangle mRoundedRectangle = super.convertBounds(noamObject, bounds);
        mRoundedRectangle.setArcHeight(noamObject.getArcHeight());
        // Arc height and width are copied as given, with no unit conversion.
        mRoundedRectangle.setArcWidth(noamObject.getArcWidth());

        return mRoundedRectangle;
    }

}
