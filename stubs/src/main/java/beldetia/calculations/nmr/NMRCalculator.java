/*
 * Stand-in for the NMR prediction engine, whose model is not part of this code. The calculator is
 * configured as its callers do, and every prediction is refused.
 */
package beldetia.calculations.nmr;

import beldetia.struc.Molecule;

/**
 * NMR spectrum prediction. The model is not available: {@link #calculate(Molecule)} throws
 * {@link UnsupportedOperationException}.
 */
public class NMRCalculator {

    private NMRCalculator() {
    }

    /**
     * @param molecule the molecule
     * @return never returns normally
     */
    public NMRSpectrum calculate(Molecule molecule) {
        throw new UnsupportedOperationException("NMR prediction is not available.");
    }

    /**
     * Collects the settings of a calculator.
     */
    public static class Builder {

        public Builder setNucleus(NMRSpectrum.Nucleus nucleus) {
            return this;
        }

        public Builder setUnit(NMRSpectrum.Unit unit) {
            return this;
        }

        public Builder setFrequency(double frequency) {
            return this;
        }

        public Builder setCoupled(boolean coupled) {
            return this;
        }

        public NMRCalculator build() {
            return new NMRCalculator();
        }
    }
}
