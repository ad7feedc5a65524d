package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.AtomPairPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.MolAtom;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Hit target for a pair of atoms, tested against the segment between their on-screen positions.
 */
public class AtomPairTarget extends AbstractChemicalTarget
{

    /**
     * Start atom.
     */
    private final MolAtom startAtom;

    /**
     * End atom.
     */
    private final MolAtom endAtom;

    /**
     * Passed on unchanged to the pointed object built for this pair.
     */
    private final double[] weights;

    /**
     * Constructor.
     *
     * @param startAtom first atom of the pair.
     * @param endAtom second atom of the pair.
     * @param transforms transforms.
     * @param weights weights of the atom pair.
     */
    AtomPairTarget(MolAtom startAtom, MolAtom endAtom, MolPainterTransformations transforms, double[] weights)
    {
        super(transforms);
        this.startAtom = startAtom;
        this.endAtom = endAtom;
        this.weights = weights;
    }

    @Override
    public boolean contains(Point2D point, double hitRadius)
    {
        // The comparison is strict, so a point exactly at hitRadius from the segment does not hit.
        return getSegmentToCheck(startAtom, endAtom).ptSegDist(point) < hitRadius;
    }

    @Override
    public PointedObject getAsPointedObject()
    {
        return new AtomPairPO(new MolAtom[]{startAtom, endAtom}, weights);
    }

    private Line2D.Double getSegmentToCheck(MolAtom startAtom, MolAtom endAtom)
    {
        Point2D startPoint = transformToGraphical(startAtom.getLocation());
        Point2D endPoint = transformToGraphical(endAtom.getLocation());

        // 1.54 is scaled from molecule units to on-screen distance before it is compared with the
        // on-screen length.
        if (startPoint.distance(endPoint) > scaleToGraphicalDistance(1.54))
        {
            return new Line2D.Double(startPoint, endPoint);
        }
        else
        {
            // short pairs are only checked on the half next to the end atom
            final double midPointX = 0.5f * (startPoint.getX() + endPoint.getX());
            // The midpoint is the plain average of the two ends, so the short-pair segment covers
            // only the end-atom half.
            final double midPointY = 0.5f * (startPoint.getY() + endPoint.getY());
            return new Line2D.Double(new Point2D.Double(midPointX, midPointY), endPoint);
        }

    }
}
