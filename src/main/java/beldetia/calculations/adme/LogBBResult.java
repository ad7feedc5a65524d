package beldetia.calculations.adme;

import beldetia.struc.Molecule;

/**
 * Result of the logBB calculation: the logBB value, its permeability
 * classification and the processed molecule.
 */
public class LogBBResult {
    /**
     * Description of logBB classification.
     */
    public enum LogBBClassification {
        PERMEABLE, NON_PERMEABLE, NON_CLASSIFIED;

        @Override
        public String toString() {
            if (this.equals(PERMEABLE)) {
                return "Permeable";
            } else if (this.equals(NON_PERMEABLE)) {
                return "Non-permeable";
            } else {
                return "Non-classified";
            }
        }
    }

    private final double logBB;
    private final LogBBClassification logBBClassification;
    private final Molecule mol;

    /**
     * The classification is fixed at construction from the value: above 0.3 is permeable, below
     * -0.3 is non-permeable, and the band from -0.3 to 0.3 inclusive is non-classified.
     */
    public LogBBResult(double logBB, Molecule mol) {
        this.logBB = logBB;
        this.mol = mol;
        if (logBB > 0.3) {
            logBBClassification = LogBBClassification.PERMEABLE;
        } else if (logBB < -0.3) {
            logBBClassification = LogBBClassification.NON_PERMEABLE;
        } else {
            logBBClassification = LogBBClassification.NON_CLASSIFIED;
        }
    }

    public double getLogBB() {
        return logBB;
    }

    public Molecule getMolecule() {
        return mol;
    }

    public LogBBClassification getLogBBClassification() {
        return logBBClassification;
    }

}
