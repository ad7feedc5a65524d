/*
 * Converts a NOAM bracket that has bounds into a CCL MBracket. It maps the orientation and bracket
 * type to the integer codes MBracket expects and places the bracket with points derived from the
 * bounds. Without bounds the result is null. Line color and thickness are copied afterwards, but
 * fill is not.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.graphics.MBracket;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Bracket;

class NoamBracketConverter extends AbstractNoamGraphicalConverter<Bracket, MBracket> {

    NoamBracketConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MBracket doConvert(Bracket noamBracket) {
        // The bounds value from map is not passed on; convertBracket reads the bounds again
        // itself.
        return noamBracket.getBounds()
                .map(bounds -> convertBracket(noamBracket))
                .orElse(null);
    }

    private MBracket convertBracket(Bracket noamBracket) {
        // This throw is not reached from doConvert, which only calls convertBracket when bounds
        // are present.
        Bounds bounds = noamBracket.getBounds().orElseThrow(() -> new IllegalStateException("Bounds cannot be created"));
        MBracket mBracket = createMBracket(bounds, noamBracket.getOrientation(), noamBracket.getBracketType());
        setLineColor(noamBracket, mBracket);
        setPolyLineProperties(noamBracket, mBracket);
        return mBracket;
    }

    private MBracket createMBracket(
            Bounds bounds,
            Bracket.BracketOrientation orientation,
            Bracket.BracketType bracketType) {
        MBracket mBracket = new MBracket();
        // CCL bracket orientation codes: 4 single, 5 multi
        if (orientation == Bracket.BracketOrientation.SINGLE) {
            mBracket.setBracketOrientation(4);
        } else {
            // Every orientation other than SINGLE, including null, gets code 5.
            mBracket.setBracketOrientation(5);
        }
        // CCL bracket type codes
        switch (bracketType) {
            // The switch needs a non-null type; a value with no case leaves the type as the
            // MBracket constructor set it.
            case BRACES:
                mBracket.setType(2);
                break;
            case CHEVRONS:
                mBracket.setType(3);
                break;
            case ROUND:
                mBracket.setType(0);
                break;
            case SQUARE:
                mBracket.setType(1);
                break;
        }
        // Points are set last, using the same bounds-to-points helper as the other bounded shapes.
        mBracket.setPoints(NoamConverterUtil.toMPointsBounds(bounds));
        return mBracket;
    }

}
