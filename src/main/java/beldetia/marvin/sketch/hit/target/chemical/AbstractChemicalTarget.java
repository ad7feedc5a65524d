package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.struc.DPoint3;

import java.awt.geom.Point2D;

/**
 * Base of the hit targets made of atoms and bonds: converts molecule coordinates to the screen
 * with the painter's transformations.
 */
public abstract class AbstractChemicalTarget implements Hitable
{

    private final MolPainterTransformations transformations;

    protected AbstractChemicalTarget(MolPainterTransformations transformations)
    {
        this.transformations = transformations;
    }

    /**
     * @param p a point in molecule coordinates
     * @return the screen point
     */
    protected Point2D transformToGraphical(DPoint3 p)
    {
        return transformations.transform(p);
    }

    /**
     * @param d a distance in molecule coordinates
     * @return the same distance on the screen
     */
    protected double scaleToGraphicalDistance(double d)
    {
        return d * transformations.getTransformScale();
    }
}
