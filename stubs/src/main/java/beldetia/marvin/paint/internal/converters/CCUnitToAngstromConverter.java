/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): converts
 * Angstroms to CC units, a molecule unit drawn at the default scale.
 */
package beldetia.marvin.paint.internal.converters;

import beldetia.marvin.paint.internal.MolPainterCommon;

/**
 * Converts Angstroms to CC units, a molecule unit drawn at the default scale.
 */
public final class CCUnitToAngstromConverter extends LinearUnitConverter {

    private static final CCUnitToAngstromConverter INSTANCE = new CCUnitToAngstromConverter();

    private CCUnitToAngstromConverter() {
        super("\u00c5", MolPainterCommon.DEFAULT_PAINT_SCALE / MolPainterCommon.PT_PER_CC_UNIT);
    }

    public static CCUnitToAngstromConverter getInstance() {
        return INSTANCE;
    }
}
