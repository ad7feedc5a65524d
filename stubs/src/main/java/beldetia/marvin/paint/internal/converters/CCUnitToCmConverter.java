/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): converts
 * CC units to centimetres.
 */
package beldetia.marvin.paint.internal.converters;

import beldetia.marvin.paint.internal.MolPainterCommon;

/**
 * Converts CC units to centimetres.
 */
public final class CCUnitToCmConverter extends LinearUnitConverter {

    private static final CCUnitToCmConverter INSTANCE = new CCUnitToCmConverter();

    private CCUnitToCmConverter() {
        super("cm", MolPainterCommon.PT_PER_CC_UNIT * 2.54 / 72.0);
    }

    public static CCUnitToCmConverter getInstance() {
        return INSTANCE;
    }
}
