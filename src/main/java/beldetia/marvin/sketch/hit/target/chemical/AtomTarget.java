package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolAtom;

import java.awt.geom.Point2D;

/**
 * Hit target for an atom, tested against its on-screen position.
 */
public class AtomTarget extends AbstractChemicalTarget
{

    private final MolAtom atom;

    AtomTarget(MolAtom atom, MolPainterTransformations transformations)
    {
        super(transformations);
        this.atom = atom;
    }

    @Override
    public boolean contains(Point2D point, double hitRadius)
    {
        return transformToGraphical(atom.getLocation()).distance(point) < hitRadius;
    }

    @Override
    public PointedObject getAsPointedObject()
    {
        return new AtomPO(atom);
    }
}
