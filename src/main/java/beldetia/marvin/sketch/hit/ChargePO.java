package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position.ChargeAtomLabelPositionCalculator;
import beldetia.struc.MolAtom;

import java.awt.geom.Point2D;

/**
 * The pointed charge label of an atom. The contained object is the atom.
 */
public class ChargePO extends PointedObject {

    private final ChargeAtomLabelPositionCalculator calculator;

    public ChargePO(MolAtom atom, ChargeAtomLabelPositionCalculator calculator) {
        super(atom);
        this.calculator = calculator;
    }

    public MolAtom getAtom() {
        return (MolAtom) getContainedObject();
    }

    /**
     * @return the screen position of the charge label
     */
    public Point2D getPosition() {
        return calculator.getPosition();
    }
}
