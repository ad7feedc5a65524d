package beldetia.calculations.clean.fixers.angle;

import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Map;

/**
 * Static-only helper that turns the bonds reported by {@link AngleChecker} into their expected
 * directions by rotating the part of the structure behind each bond about the bond's centre atom.
 */
public final class AngleFixer {

    private AngleFixer() {
        throw new AssertionError();
    }

    /**
     * Calculates the corrected coordinates; the structure itself is not changed.
     *
     * @param result         the angle checker result
     * @param moveSmallerPart if true, whichever side of a bond has fewer atoms is turned (the rest
     *                       of the structure turning the other way), otherwise always the side
     *                       behind the bond
     * @return the new coordinates, indexed by atom
     */
    public static <T extends BasicStructure & Structure2D> Point2D[] calculateCorrectCoordinates(
            AngleChecker.Result<T> result, boolean moveSmallerPart) {
        T structure = result.getStructure();
        Point2D[] coordinates = FixerUtil.getCoordinates(structure);
        int atomCount = structure.getNodeCount();
        for (Map.Entry<Integer, Map<Integer, Double>> atomAndRotations : result.getRequiredRotationAngles().entrySet()) {
            int center = atomAndRotations.getKey();
            for (Map.Entry<Integer, Double> bondAndAngle : atomAndRotations.getValue().entrySet()) {
                int bond = bondAndAngle.getKey();
                double angle = bondAndAngle.getValue();
                int ligand = FixerUtil.getOtherAtom(structure, bond, center);
                BitSet behind = FixerUtil.getFragment(structure, ligand, bond);
                // A bond closing a ring cannot be turned by rotating one side only.
                if (behind.get(center)) {
                    continue;
                }
                BitSet moved = behind;
                if (moveSmallerPart && behind.cardinality() > atomCount / 2) {
                    moved = FixerUtil.getFragment(structure, center, bond);
                    angle = -angle;
                }
                Point2D c = coordinates[center];
                AffineTransform rotation = AffineTransform.getRotateInstance(angle, c.getX(), c.getY());
                for (int a = moved.nextSetBit(0); a >= 0; a = moved.nextSetBit(a + 1)) {
                    if (a != center) {
                        rotation.transform(coordinates[a], coordinates[a]);
                    }
                }
            }
        }
        return coordinates;
    }
}
