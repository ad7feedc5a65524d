/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): converts
 * CC units to points.
 */
package beldetia.marvin.paint.internal.converters;

import beldetia.marvin.paint.internal.MolPainterCommon;

/**
 * Converts CC units to points.
 */
public final class CCUnitToPtConverter extends LinearUnitConverter {

    private static final CCUnitToPtConverter INSTANCE = new CCUnitToPtConverter();

    private CCUnitToPtConverter() {
        super("pt", MolPainterCommon.PT_PER_CC_UNIT);
    }

    public static CCUnitToPtConverter getInstance() {
        return INSTANCE;
    }
}
