/*
 * Stand-in for the NMR prediction engine, which is not part of this code: a multiplet of a
 * predicted spectrum as its callers read it.
 */
package beldetia.calculations.nmr;

/**
 * A multiplet of an NMR spectrum.
 */
public interface Multiplet {

    double getShift();

    NMRCoefficient.ErrorClassification getShiftErrorClassification();

    boolean getCouplingNeeded();

    double[] getCouplingConstants(int spin, NMRSpectrum.Unit unit);

    double getNetIntensity();

    double getDomainMin();

    double getDomainMax();

    int[] getAtomIndices();
}
