package beldetia.marvin.alignment;

/**
 * How thoroughly the alignment searches the orientations: the number of local optimization
 * steps made from each starting orientation.
 */
public enum AlignmentAccuracyMode {
    FAST(60), NORMAL(250), ACCURATE(800);

    private final int steps;

    AlignmentAccuracyMode(int steps) {
        this.steps = steps;
    }

    int getSteps() {
        return steps;
    }
}
