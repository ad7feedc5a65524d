/*
 * Finds pairs of bonds whose drawn segments pass closer than a minimum distance.
 * collectCollidingBonds tests every unordered pair of connection indices through
 * areCollidingBonds, which ignores bonds that share an atom and otherwise measures
 * segment-to-segment distance. The Result gathers those pairs and the set of bond indices
 * involved, and check treats the structure as valid only when no bond is involved.
 */
package beldetia.calculations.clean.fixers.collision;

import beldetia.calculations.clean.fixers.interfaces.BondCheckerResult;
import beldetia.calculations.clean.fixers.interfaces.Checker;
import beldetia.calculations.clean.fixers.util.SetWithBitSet;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.common.util.Pair;
import beldetia.core.util.GeomUtil;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class BondCollisionChecker<T extends BasicStructure & Structure2D> implements Checker<T> {
    public static final double DEFAULT_MIN_DISTANCE = 0.5133333333333333;

    public BondCollisionChecker() {
    }

    public static <T extends BasicStructure & Structure2D> BondCollisionChecker.Result<T> collectCollidingBonds(T structure, double minDistance) {
        Collection<Pair<Integer, Integer>> collidingBonds = new ArrayList();

        // Indices here are connection indices, not atom indices; starting j at i + 1 tests each
        // unordered pair once and never a bond against itself.
        for(int i = 0; i < structure.getConnectionCount(); ++i) {
            for(int j = i + 1; j < structure.getConnectionCount(); ++j) {
                if (areCollidingBonds(structure, i, j, minDistance)) {
                    collidingBonds.add(new Pair(i, j));
                }
            }
        }

        return new BondCollisionChecker.Result(structure, collidingBonds);
    }

    private static <T extends BasicStructure & Structure2D> boolean areCollidingBonds(T structure, int bond1, int bond2, double minDistance) {
        int atom11 = structure.getEndPoint1(bond1);
        int atom12 = structure.getEndPoint2(bond1);
        int atom21 = structure.getEndPoint1(bond2);
        int atom22 = structure.getEndPoint2(bond2);
        // Bonds that share an endpoint meet at that atom, so their segment distance would be zero;
        // such neighbouring bonds are never reported as colliding.
        if (atom11 != atom21 && atom11 != atom22 && atom12 != atom21 && atom12 != atom22) {
            Point2D p1 = structure.getLocation(atom11);
            Point2D p2 = structure.getLocation(atom12);
            Point2D q1 = structure.getLocation(atom21);
            Point2D q2 = structure.getLocation(atom22);
            // The value from GeomUtil.dist2DSegmentToSegment is compared unsquared and strictly
            // against minDistance, so bonds exactly at the minimum distance pass.
            return GeomUtil.dist2DSegmentToSegment(p1, p2, q1, q2) < minDistance;
        } else {
            return false;
        }
    }

    /**
     * A structure with fewer than two bonds yields no pairs, so it passes.
     */
    public boolean check(T structure) {
        final BondCollisionChecker.Result<T> result = collectCollidingBonds(structure, DEFAULT_MIN_DISTANCE);
        return result.getInvalidBonds().isEmpty();
    }

    public static class Result<T extends BasicStructure & Structure2D> implements BondCheckerResult<T> {
        private final T structure;
        private final Collection<Pair<Integer, Integer>> collidingBondPairs;
        private final Set<Integer> allCollidingBonds;

        public Result(T structure, Collection<Pair<Integer, Integer>> collidingBondPairs) {
            this.structure = structure;
            this.collidingBondPairs = collidingBondPairs;
            // The set is sized by connection count, and a bond that appears in several pairs is
            // stored once.
            this.allCollidingBonds = new SetWithBitSet(structure.getConnectionCount());
            Iterator<Pair<Integer, Integer>> pairIterator = this.collidingBondPairs.iterator();

            while(pairIterator.hasNext()) {
                Pair<Integer, Integer> bondPair = pairIterator.next();
                this.allCollidingBonds.add(bondPair.left());
                this.allCollidingBonds.add(bondPair.right());
            }

        }

        public Set<Integer> getInvalidBonds() {
            return this.allCollidingBonds;
        }

        public Collection<Pair<Integer, Integer>> getCollidingBondPairs() {
            return this.collidingBondPairs;
        }

        public T getStructure() {
            return this.structure;
        }
    }
}
