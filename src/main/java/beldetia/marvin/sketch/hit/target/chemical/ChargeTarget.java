/*
 * Hit-tests the charge label of one atom. A point hits only if the atom has a charge, the point
 * lies within twice the atom area's maximum bound of the transformed atom location, and it lies
 * within hitRadius of the charge label position.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.atom.label.LabelingSubject;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.ChargeContext;
import beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.position.ChargeAtomLabelPositionCalculator;
import beldetia.marvin.sketch.hit.ChargePO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.DPoint3;

import java.awt.geom.Point2D;

public class ChargeTarget extends AbstractChemicalTarget
{

    private final ChargeContext context;


    /**
     * Created from the context on first use and then reused by both contains and
     * getAsPointedObject.
     */
    private ChargeAtomLabelPositionCalculator calculator;

    ChargeTarget(ChargeContext context, MolPainterTransformations transformations)
    {
        super(transformations);
        this.context = context;
    }

    @Override
    public boolean contains(Point2D point, double hitRadius)
    {

        // The cheap distance check runs first, so the calculator is built only for points near a
        // charged atom.
        if (getAtom().hasCharge() && isNearByAtom(point))
        {

            if (calculator == null)
            {
                calculator = new ChargeAtomLabelPositionCalculator(context);
            }

            Point2D chargeCenter = calculator.getPosition();
            return chargeCenter.distance(point) < hitRadius;
        }

        return false;
    }


    private boolean isNearByAtom(Point2D p)
    {
        // The distance is compared in 2D, so the pointer's z is set to 0.
        DPoint3 mousePos = new DPoint3(p.getX(), p.getY(), 0);

        DPoint3 atomPos = context.getTransformedAtomLocation();
        return atomPos.distance2D(mousePos) < context.getAtomAreaMaxBound() * 2;
    }

    @Override
    public PointedObject getAsPointedObject()
    {
        if (calculator == null)
        {
            calculator = new ChargeAtomLabelPositionCalculator(context);
        }
        return new ChargePO(getAtom().get(), calculator);
    }

    private LabelingSubject getAtom()
    {
        return context.getAtom();
    }
}
