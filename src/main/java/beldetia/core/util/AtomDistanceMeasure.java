package beldetia.core.util;

/**
 * Immutable measure for assessing the distance between atoms.
 */
public class AtomDistanceMeasure {

    /**
     * Squared distance threshold; a measure at or above it counts as far enough apart.
     */
    private static final double REQUIRED_MIN_DIST_SQUARE = 1.8972800000000003;
    /**
     * Tolerance of one tenth of the threshold; smaller differences in squared distance count as
     * ties.
     */
    private static final double EPSILON = 0.18972800000000004;

    private final double minDistanceSquare;
    private final double distancePenalty;

    /**
     * Creates a new AtomDistanceMeasure with the minimum possible measures.
     *
     * @return the created AtomDistanceMeasure.
     */
    public static AtomDistanceMeasure createWorstMeasure() {

        // With zero distance and maximal penalty, every other measure compares as bigger or equal.
        return new AtomDistanceMeasure(0, Double.MAX_VALUE);
    }

    AtomDistanceMeasure(final double minDistanceSquare, final double distancePenalty) {

        this.minDistanceSquare = minDistanceSquare;
        this.distancePenalty = distancePenalty;
    }

    /**
     * States whether the distance is big enough between atoms or not.
     *
     * @return true if the distance is big enough between atoms, otherwise false.
     */
    public boolean isDistanceBigEnough() {

        if (minDistanceSquare >= REQUIRED_MIN_DIST_SQUARE) {

            return true;
        }

        return false;
    }

    /**
     * States whether the atoms have bigger distances in case of comparing this distance measure to
     * the given measure or not.
     *
     * @param distanceMeasure the given measure.
     *
     * @return true if the atoms have bigger distances in case of comparing this distance measure to
     *         the given measure, otherwise false.
     */
    public boolean isBiggerDistance(final AtomDistanceMeasure distanceMeasure) {

        // Ordering: a big-enough measure ranks above one that is not; among equals, the lower
        // penalty wins.
        if (!isDistanceBigEnough()) {

            if (!distanceMeasure.isDistanceBigEnough()) {

                // For example, 1.0 versus 0.7 differs by 0.3, which exceeds the tolerance, so this
                // measure is bigger.
                if ((minDistanceSquare - distanceMeasure.minDistanceSquare) > EPSILON) {

                    return true;
                }

                if ((distanceMeasure.minDistanceSquare - minDistanceSquare) > EPSILON) {

                    return false;
                }

                // Squared distances within the tolerance tie, so the penalty decides, and equal
                // penalties count as bigger.
                return distancePenalty <= distanceMeasure.distancePenalty;
            }

            // Here only the other measure is big enough, so this one can never win.
            return false;
        }

        // A big-enough measure ranks above one that is not big enough.
        if (!distanceMeasure.isDistanceBigEnough()) {

            return true;
        }

        // When both measures are big enough, only the penalty is compared.
        return distancePenalty <= distanceMeasure.distancePenalty;
    }
}
