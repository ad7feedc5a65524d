package beldetia.marvin.sketch.hit.target;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MObject;

import java.awt.geom.Point2D;

/**
 * Hit target for a graphical object, or for one of its control points when the point index is
 * not negative. Distances are measured in molecule coordinates and compared with the hit radius
 * converted from the screen.
 */
public class MObjectTarget implements Hitable
{

    private final MObject object;
    private final int pointIndex;
    private final MolPainterTransformations transformations;

    public MObjectTarget(MObject object, int pointIndex, MolPainterTransformations transformations)
    {
        this.object = object;
        this.pointIndex = pointIndex;
        this.transformations = transformations;
    }

    @Override
    public boolean contains(Point2D point, double hitRadius)
    {
        if (pointIndex >= 0)
        {
            Point2D p = transformations.transform(object.getPoint(pointIndex).getLocation());
            return p.distance(point) < hitRadius;
        }
        beldetia.struc.DPoint3 m = transformations.invTransform(point);
        double r = hitRadius / transformations.getTransformScale();
        return object.distanceFrom(m.x, m.y) < r;
    }

    @Override
    public PointedObject getAsPointedObject()
    {
        return new MObjectPO(object);
    }
}
