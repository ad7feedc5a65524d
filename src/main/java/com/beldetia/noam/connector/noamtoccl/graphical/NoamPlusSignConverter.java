/*
 * Converts a NOAM plus sign into a CCL reaction sign placed by its bounds; no colors or thickness
 * are copied.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.graphics.MReactionSign;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.model.graphical.PlusSign;

class NoamPlusSignConverter extends AbstractNoamGraphicalConverter<PlusSign, MReactionSign> {

    NoamPlusSignConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MReactionSign doConvert(PlusSign noamPlusSign) {
        MReactionSign mReactionSign = new MReactionSign();
        // Unlike the bounded shapes, missing bounds do not yield null: a reaction sign without
        // points is still returned, and extra properties are copied onto it.
        noamPlusSign.getBounds()
                .map(NoamConverterUtil::toMPointsBounds)
                .ifPresent(mReactionSign::setPoints);
        return mReactionSign;
    }

}
