/*
 * Computes new atom coordinates that bring each invalid bond from a BondLengthChecker result to
 * the expected length. calculateCorrectCoordinates first requires isFixPossible. For each invalid
 * bond it splits the atoms into the fragment FixerUtil.getFragment returns for the first endpoint
 * and all other atoms, then translates the smaller side along the bond by the length difference.
 * The moved points are returned in the array obtained from FixerUtil.getCoordinates.
 */
package beldetia.calculations.clean.fixers.length;

import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.calculations.clean.fixers.util.Vector2D;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Iterator;

public final class BondLengthFixer {
    /**
     * Throwing here means the class is never instantiated and is used only through its static
     * methods.
     */
    private BondLengthFixer() {
        throw new AssertionError();
    }

    public static <T extends BasicStructure & Structure2D> Point2D[] calculateCorrectCoordinates(BondLengthChecker.Result<T> result) {
        T structure = result.getStructure();
        Point2D[] coordinates = FixerUtil.getCoordinates(structure);
        // Zero-length bonds are refused because the bond length is the divisor in
        // getTranslationVector.
        if (!isFixPossible(result)) {
            throw new UnsupportedOperationException("BondLengthFixer can not perform structure fix on the given checker result");
        } else {
            BitSet transformedAtoms = new BitSet(structure.getNodeCount());
            Iterator<Integer> bondIterator = result.getInvalidBonds().iterator();

            while(bondIterator.hasNext()) {
                int bondIndex = bondIterator.next();
                int atom1 = structure.getEndPoint1(bondIndex);
                int atom2 = structure.getEndPoint2(bondIndex);
                BitSet fragmentOfAtom1 = FixerUtil.getFragment(structure, atom1, bondIndex);
                BitSet fragmentOfAtom2 = new BitSet(structure.getNodeCount());
                // Every atom bit is set first and atom1's fragment is then removed, so
                // fragmentOfAtom2 is exactly the complement of fragmentOfAtom1.
                fragmentOfAtom2.set(0, structure.getNodeCount());
                fragmentOfAtom2.andNot(fragmentOfAtom1);
                Vector2D translationVector = getTranslationVector(structure, atom1, atom2, result.getExpectedBondLength());
                AffineTransform transform = new AffineTransform();
                // The smaller side moves, so fewer atoms change position; on a tie the second side
                // moves by the negated vector, which changes the bond length by the same amount.
                if (fragmentOfAtom1.cardinality() < fragmentOfAtom2.cardinality()) {
                    transform.setToTranslation(translationVector.x, translationVector.y);
                    translateFragmentPart(coordinates, fragmentOfAtom1, transform);
                    transformedAtoms.or(fragmentOfAtom1);
                } else {
                    transform.setToTranslation(-translationVector.x, -translationVector.y);
                    translateFragmentPart(coordinates, fragmentOfAtom2, transform);
                    transformedAtoms.or(fragmentOfAtom2);
                }
            }

            return coordinates;
        }
    }

    private static void translateFragmentPart(Point2D[] coordinates, BitSet fragment, AffineTransform transformation) {
        for(int atom = fragment.nextSetBit(0); atom >= 0; atom = fragment.nextSetBit(atom + 1)) {
            // The transform writes its result back into the same Point2D, so the coordinates array
            // is updated in place.
            transformation.transform(coordinates[atom], coordinates[atom]);
        }

    }

    private static <T extends BasicStructure & Structure2D> Vector2D getTranslationVector(T structure, Integer atom1, Integer atom2, double expectedBondLength) {
        Vector2D vector1 = new Vector2D(structure.getLocation(atom1));
        Vector2D vector2 = new Vector2D(structure.getLocation(atom2));
        return getTranslationVector(vector1, vector2, expectedBondLength);
    }

    private static Vector2D getTranslationVector(Vector2D vector1, Vector2D vector2, double expectedBondLength) {
        Vector2D distanceVector = new Vector2D(vector1, vector2);
        double length = vector1.distance(vector2);
        // Scaling by 1 − expected/length gives a vector of length |length − expected| along the
        // bond: a length of 3.08 with an expected 1.54 gives factor 0.5, a vector 1.54 long, while
        // a length of 0.77 gives factor −1, which reverses the vector.
        distanceVector.x *= 1.0D - expectedBondLength / length;
        distanceVector.y *= 1.0D - expectedBondLength / length;
        return distanceVector;
    }

    public static <T extends BasicStructure & Structure2D> boolean isFixPossible(BondLengthChecker.Result<T> bondLengthCheckerResult) {
        return bondLengthCheckerResult.getZeroLengthBonds().isEmpty();
    }
}
