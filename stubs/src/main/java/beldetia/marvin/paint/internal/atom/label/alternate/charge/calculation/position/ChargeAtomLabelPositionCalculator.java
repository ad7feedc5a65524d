/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): where the
 * charge of an atom is shown.
 */
package beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position;

import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContext;
import beldetia.struc.DPoint3;

import java.awt.geom.Point2D;

/**
 * Places the charge at the top right of the atom label.
 */
public class ChargeAtomLabelPositionCalculator {

    private final ChargeContext context;

    public ChargeAtomLabelPositionCalculator(ChargeContext context) {
        this.context = context;
    }

    /**
     * @return the screen point of the centre of the charge label
     */
    public Point2D getPosition() {
        DPoint3 p = context.getTransformedAtomLocation();
        double d = 0.6 * context.getFontSettings().getFont().getSize2D();
        return new Point2D.Double(p.x + d, p.y - d);
    }
}
