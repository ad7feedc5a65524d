/*
 * Moves the cleaned structure's 2D coordinates so that one unchanged part lands back on its
 * original place, and returns the moved points together with whether a mirror was used. The best
 * fragment by Fragment.compareTo supplies a base triplet of atoms: the two ends of one bond plus,
 * when possible, a third atom off their line. The winding of this triplet in the original and the
 * cleaned points decides on a flip about the X axis. One rotation and one translation, built from
 * the base bond, are then applied to all points. Because the steps share transformationBase and
 * result, they must run in this order.
 */
package beldetia.calculations.clean.fixers.transformer;

import beldetia.calculations.clean.fixers.util.Vector2D;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.common.util.IntVector;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;

public final class WholeMoleculeTransformer<T extends BasicStructure & Structure2D> {

    private static final double PARALLEL_VECTOR_COSINE = 0.99;
    private final Point2D[] originalAtomLocations;
    private final T cleanedMolecule;
    /**
     * Base atom indexes: the center, the other end of the same bond, and a third atom off their
     * line, or -1 when none was found.
     */
    int[] transformationBase = new int[3];
    TransformationResult result = new TransformationResult();
    private final Collection<Fragment> niceParts;

    public static class TransformationResult {
        private boolean isFlipped = false;
        private Point2D[] transformedLocations;

        public Point2D[] getTransformedAtomLocations() {
            return transformedLocations;
        }

        public boolean isFlipped() {
            return isFlipped;
        }
    }

    private WholeMoleculeTransformer(T cleanedMolecule, Point2D[] originalAtomLocations,
            Collection<Fragment> niceParts) {
        this.cleanedMolecule = cleanedMolecule;
        this.originalAtomLocations = originalAtomLocations;
        result.transformedLocations = new Point2D[cleanedMolecule.getNodeCount()];
        this.niceParts = niceParts;
        // Starts from the cleaned locations; each later transform writes back into this same
        // array.
        for (int i = 0; i < cleanedMolecule.getNodeCount(); ++i) {
            result.transformedLocations[i] =cleanedMolecule.getLocation(i);
        }
    }

    /**
     * Returns the transformed atom locations and true if a flip was applied.
     */
    public static <T extends BasicStructure & Structure2D> TransformationResult
            transformToFitOriginalPosition(T cleanedStructure, Point2D[] originalAtomLocations,
            Collection<Fragment> niceParts) {
        if (originalAtomLocations.length != cleanedStructure.getNodeCount()) {
            throw new IllegalArgumentException("Number of given atom locations does not match "
                    + "number of atoms in the molecule.");
        }
        if (niceParts.isEmpty()) {
            throw new UnsupportedOperationException(
                    "There should be at least one part of the molecule"
                    + "that remained the same (except for translation, rotation and flip) "
                    + "to find a fit.");
        }
        
        return new WholeMoleculeTransformer<>(cleanedStructure, originalAtomLocations, niceParts)
                .transformToFitOriginalPosition();
    }

    private TransformationResult transformToFitOriginalPosition() {

        // The triplet is chosen first because both the flip test and the rotation read
        // transformationBase.
        findAtomTripletForTransformationBase(findMax(niceParts));

        transformToFitNicePart();
        return result;
    }

    private Fragment findMax(Collection<Fragment> niceParts) {
        Iterator<Fragment> iterator = niceParts.iterator();
        // next() needs no check here because the public entry point rejects an empty collection.
        // Only a strictly greater fragment replaces max, so ties keep the earliest.
        Fragment max = iterator.next();
        while (iterator.hasNext()) {
            Fragment current = iterator.next();
            if (current.compareTo(max) > 0) {
                max = current;
            }
        }
        return max;
    }

    private void transformToFitNicePart() {
        if (isBaseTripletFlipped()) {
            result.isFlipped = true;
            // flip respect X axis
            AffineTransform flip = AffineTransform.getScaleInstance(1, -1);
            // Mirroring maps (x, y) to (x, -y), which reverses the sign of every cross product, so
            // the cleaned triplet then winds like the original.
            flip.transform(result.transformedLocations, 0, result.transformedLocations, 0,
                    result.transformedLocations.length);
        }

        AffineTransform rotationAndTranslation = new AffineTransform();

        // The rotation is set up after the flip, so its angle is measured on the mirrored points.
        // AffineTransform concatenation makes the translation added next act on points first: each
        // point p becomes R(p + t) with R turning about original1, so the center atom is carried
        // onto original1 and the rotation leaves it there.
        setRotation(rotationAndTranslation);
        setTranslation(rotationAndTranslation);
        rotationAndTranslation.transform(result.transformedLocations, 0, result.transformedLocations,
                0, result.transformedLocations.length);
    }

    private void setTranslation(AffineTransform transformation) {
        int centerIndex = transformationBase[0];
        Point2D translated = result.transformedLocations[centerIndex];
        Point2D translatedTo = originalAtomLocations[centerIndex];
        transformation.translate(translatedTo.getX() - translated.getX(),
                translatedTo.getY() - translated.getY());
    }

    private void setRotation(AffineTransform transformation) {
        // rotate it so our transfomation base bond aligns with the original
        int centerIndex = transformationBase[0];
        int p1Index = transformationBase[1];
        Point2D original1 = originalAtomLocations[centerIndex];
        Point2D original2 = originalAtomLocations[p1Index];
        Point2D cleaned1 = result.transformedLocations[centerIndex];
        Point2D cleaned2 = result.transformedLocations[p1Index];
        Vector2D v1 = new Vector2D(original2.getX() - original1.getX(),
                original2.getY() - original1.getY());
        Vector2D v2 = new Vector2D(cleaned2.getX() - cleaned1.getX(),
                cleaned2.getY() - cleaned1.getY());
        // The angle runs from the cleaned base bond direction to the original one, as getAngle(v2,
        // v1) gives it; the later translation does not change these directions.
        double rotationAngle = Vector2D.getAngle(v2, v1);
        transformation.rotate(rotationAngle, original1.getX(), original1.getY());
    }

    private void findAtomTripletForTransformationBase(Fragment nicePartToFit) {
        int[][] rings = nicePartToFit.getRings();
        if (rings.length > 0) {
            // Rings are preferred; with none, the fragment's bonds are tried in iteration order.
            findTripletInBiggestRing(rings);
        } else {
            findTripletInNotAlignedBonds(nicePartToFit.getBondReferences().iterator());
        }
    }

    private void findTripletInBiggestRing(int[][] rings) {
        // Ring arrays hold bond indexes, as Fragmenter builds them; among rings of equal size the
        // first one is kept.
        int[] biggestRing = selectBiggestRing(rings);
        findTripletInNotAlignedBonds(
                new IntVector(biggestRing).asUnmodifiableList().iterator());
    }

    private int[] selectBiggestRing(int[][] rings) {
        int[] biggestRing = rings[0];
        for (int i = 1; i < rings.length; ++i) {
            if (rings[i].length > biggestRing.length) {
                biggestRing = rings[i];
            }
        }
        return biggestRing;
    }

    private void findTripletInNotAlignedBonds(Iterator<Integer> iterator) {
        // The first bond fixes the center and second atom. Each later bond offers its first end,
        // then its second, as the third atom until one is not aligned; if none qualifies,
        // transformationBase[2] stays -1 and the flip test is skipped.
        int bond = iterator.next();
        transformationBase[0] = cleanedMolecule.getEndPoint1(bond);
        transformationBase[1] = cleanedMolecule.getEndPoint2(bond);
        transformationBase[2] = -1;
        while (iterator.hasNext() && transformationBase[2] < 0) {
            bond = iterator.next();
            int bondAtom1 = cleanedMolecule.getEndPoint1(bond);
            int bondAtom2 = cleanedMolecule.getEndPoint2(bond);

            if (isNotAligned(bondAtom1, transformationBase[0], transformationBase[1])) {
                transformationBase[2] = bondAtom1;
            } else {
                if (isNotAligned(bondAtom2, transformationBase[0], transformationBase[1])) {
                    transformationBase[2] = bondAtom2;
                }
            }
        }
    }

    private boolean isNotAligned(int atom, int baseAtom1, int baseAtom2) {
        // An atom of the base bond, or one sitting exactly on a base atom, can never be the third
        // point.
        if (atom == baseAtom1 || atom == baseAtom2) {
            return false;
        }
        Point2D atomLocation = cleanedMolecule.getLocation(atom);
        Point2D baseLocation1 = cleanedMolecule.getLocation(baseAtom1);
        Point2D baseLocation2 = cleanedMolecule.getLocation(baseAtom2);
        Vector2D v1 = new Vector2D(atomLocation.getX() - baseLocation1.getX(),
                atomLocation.getY() - baseLocation1.getY());
        Vector2D v2 = new Vector2D(atomLocation.getX() - baseLocation2.getX(),
                atomLocation.getY() - baseLocation2.getY());
        double v1Length = v1.length();
        double v2Length = v2.length();
        if (v1Length == 0 || v2Length == 0) {
            return false;
        }
        v1.multiply(1 / v1Length);
        v2.multiply(1 / v2Length);
        // The unit vectors from the atom to both base atoms have a dot product of ±1 when the
        // three points are collinear, and |cos| of 0.99 or more counts as aligned. E.g. atom (0,1)
        // over base atoms (-1,0) and (1,0) gives unit vectors (0.71,0.71) and (-0.71,0.71), dot 0,
        // so the atom is accepted.
        return Math.abs(Vector2D.dotProduct(v1, v2)) < PARALLEL_VECTOR_COSINE;
    }

    private boolean isBaseTripletFlipped() {
        // Without a third atom the winding cannot be judged, so no flip is reported.
        if (transformationBase[2] < 0) {
            return false;
        }
        double cross1;
        double cross2;
        int centerIndex = transformationBase[0];
        int p1Index = transformationBase[1];
        int p2Index = transformationBase[2];

        cross1 = getCrossProductOrientation(originalAtomLocations[centerIndex],
                originalAtomLocations[p1Index],
                originalAtomLocations[p2Index]);
        cross2 = getCrossProductOrientation(result.transformedLocations[centerIndex],
                result.transformedLocations[p1Index],
                result.transformedLocations[p2Index]);
        // Math.signum returns 0 for a zero cross product, so a triplet that is collinear in only
        // one of the two point sets also reports a flip.
        return Math.signum(cross1) != Math.signum(cross2);
    }

    private double getCrossProductOrientation(Point2D center, Point2D point1, Point2D point2) {
        Vector2D v1 = new Vector2D(
                center.getX() - point1.getX(),
                center.getY() - point1.getY());
        Vector2D v2 = new Vector2D(
                center.getX() - point2.getX(),
                center.getY() - point2.getY());
        // This is the Z component of (center − point1) × (center − point2), and its sign gives the
        // triplet's winding. E.g. center (0,0), point1 (1,0), point2 (0,1) give 1; mirroring
        // point2 to (0,-1) gives -1.
        return v1.getX() * v2.getY() - v1.getY() * v2.getX();
    }
}
