/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): converts
 * CC units to inches (72 points).
 */
package beldetia.marvin.paint.internal.converters;

import beldetia.marvin.paint.internal.MolPainterCommon;

/**
 * Converts CC units to inches (72 points).
 */
public final class CCUnitToInchConverter extends LinearUnitConverter {

    private static final CCUnitToInchConverter INSTANCE = new CCUnitToInchConverter();

    private CCUnitToInchConverter() {
        super("inch", MolPainterCommon.PT_PER_CC_UNIT / 72.0);
    }

    public static CCUnitToInchConverter getInstance() {
        return INSTANCE;
    }
}
