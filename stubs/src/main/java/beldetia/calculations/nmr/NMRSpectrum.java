/*
 * Stand-in for the NMR prediction engine, which is not part of this code: the predicted spectrum
 * as its callers read it. No spectrum is ever predicted (see NMRCalculator).
 */
package beldetia.calculations.nmr;

import beldetia.struc.Molecule;

/**
 * A predicted NMR spectrum.
 */
public interface NMRSpectrum {

    /** NMR active nuclei. */
    enum Nucleus { H1, C13 }

    /** Units of the shift axis. */
    enum Unit { ppm, Hz }

    double getDomainMin();

    double getDomainMax();

    void setImplicitHydrogenMode(boolean implicitHydrogenMode);

    Nucleus getNucleusType();

    double getFrequency();

    Unit getUnit();

    Multiplet[] getMultiplets();

    Molecule getMolecule();
}
