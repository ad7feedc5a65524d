/*
 * Stand-in for the NMR prediction engine, which is not part of this code: the reliability classes
 * of predicted shifts.
 */
package beldetia.calculations.nmr;

/**
 * Coefficients of the NMR prediction.
 */
public final class NMRCoefficient {

    private NMRCoefficient() {
    }

    /** Reliability of a predicted shift. */
    public enum ErrorClassification { LOW, MEDIUM, HIGH }
}
