package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolBond;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Hit target for a bond, tested against the segment between its atoms on the screen.
 */
public class BondTarget extends AbstractChemicalTarget
{

    private final MolBond bond;

    BondTarget(MolBond bond, MolPainterTransformations transformations)
    {
        super(transformations);
        this.bond = bond;
    }

    @Override
    public boolean contains(Point2D point, double hitRadius)
    {
        Point2D p1 = transformToGraphical(bond.getAtom1().getLocation());
        Point2D p2 = transformToGraphical(bond.getAtom2().getLocation());
        return Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), point.getX(), point.getY()) < hitRadius;
    }

    @Override
    public PointedObject getAsPointedObject()
    {
        return new BondPO(bond);
    }
}
