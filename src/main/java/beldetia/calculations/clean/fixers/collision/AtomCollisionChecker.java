/*
 * Finds pairs of atoms whose 2D locations lie closer than a minimum distance and wraps them in a
 * Result. collectCollidingAtoms compares every unordered pair of node locations, the Result
 * constructor folds those pairs into a set of atom indices, and check reports the structure as
 * valid only when that set is empty at DEFAULT_MIN_DISTANCE.
 */
package beldetia.calculations.clean.fixers.collision;

import beldetia.calculations.clean.fixers.interfaces.Checker;
import beldetia.calculations.clean.fixers.util.SetWithBitSet;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.common.util.Pair;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class AtomCollisionChecker<T extends BasicStructure & Structure2D> implements Checker<T> {
    public static final double DEFAULT_MIN_DISTANCE = 0.5133333333333333;

    public AtomCollisionChecker() {
    }

    public static <T extends BasicStructure & Structure2D> AtomCollisionChecker.Result<T> collectCollidingAtoms(T structure, double minAcceptableDistance) {
        Collection<Pair<Integer, Integer>> tooCloseAtoms = new ArrayList();
        // Squared distances are compared, so no square root is taken per pair; a minimum of 0.5
        // gives 0.25, so atoms at (0,0) and (0.3,0.3), with distanceSq 0.18, are reported.
        double distSquare = minAcceptableDistance * minAcceptableDistance;

        for(int i = 0; i < structure.getNodeCount(); ++i) {
            Point2D p1 = structure.getLocation(i);

            // Starting j at i + 1 visits each unordered pair once and never pairs an atom with
            // itself, so every stored pair is (lower, higher) index; the work grows quadratically
            // with the node count.
            for(int j = i + 1; j < structure.getNodeCount(); ++j) {
                Point2D p2 = structure.getLocation(j);
                // The comparison is strict, so atoms exactly at the minimum distance do not count
                // as colliding.
                if (p1.distanceSq(p2) < distSquare) {
                    tooCloseAtoms.add(new Pair(i, j));
                }
            }
        }

        return new AtomCollisionChecker.Result(structure, tooCloseAtoms);
    }

    public boolean check(T structure) {
        final AtomCollisionChecker.Result<T> result = collectCollidingAtoms(structure, DEFAULT_MIN_DISTANCE);
        return result.getInvalidAtoms().isEmpty();
    }

    public static class Result<T extends BasicStructure & Structure2D> {
        private final T structure;
        private final Collection<Pair<Integer, Integer>> collidingAtomPairs;
        private final Set<Integer> allCollidingAtoms;

        public Result(T structure, Collection<Pair<Integer, Integer>> collidingAtomPairs) {
            this.structure = structure;
            this.collidingAtomPairs = collidingAtomPairs;
            // The set is sized by node count, and an atom that appears in several pairs is stored
            // once, so getInvalidAtoms lists each colliding atom a single time.
            this.allCollidingAtoms = new SetWithBitSet(structure.getNodeCount());
            Iterator<Pair<Integer, Integer>> pairIterator = this.collidingAtomPairs.iterator();

            while(pairIterator.hasNext()) {
                Pair<Integer, Integer> atomPair = pairIterator.next();
                this.allCollidingAtoms.add(atomPair.left());
                this.allCollidingAtoms.add(atomPair.right());
            }

        }

        /**
         * Returns the internal set itself, not a copy.
         */
        public Set<Integer> getInvalidAtoms() {
            return this.allCollidingAtoms;
        }

        public Collection<Pair<Integer, Integer>> getCollidingAtomPairs() {
            return this.collidingAtomPairs;
        }

        public T getStructure() {
            return this.structure;
        }
    }
}
