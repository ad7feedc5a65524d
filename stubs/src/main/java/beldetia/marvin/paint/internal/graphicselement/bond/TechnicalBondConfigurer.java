/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): bond shapes
 * with the wire (line) width of the settings.
 */
package beldetia.marvin.paint.internal.graphicselement.bond;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.colors.FogCalculator;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;

/**
 * Bond configuration of 2D line drawings.
 */
public class TechnicalBondConfigurer extends BondConfigurer {

    public TechnicalBondConfigurer(double scale, MolPainterCommon common, GraphicalPointCalculator pointCalculator,
            FontSettings fontSettings, ColorCollection colors, FogCalculator fogCalculator) {
        super(scale, common, pointCalculator, fontSettings, colors, fogCalculator);
    }

    @Override
    public double getLineWidth() {
        return Math.max(1, getCommon().getWireThickness() * getScale());
    }
}
