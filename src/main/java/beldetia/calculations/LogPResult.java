package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * The logP of a molecule, with its atomic increments when they were calculated.
 */
public class LogPResult {

    private final Molecule molecule;
    private double logP = Double.NaN;
    private double[] atomicIncrements = null;
    private double structuralIncrement = Double.NaN;

    public LogPResult(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public double getLogP() {
        return logP;
    }

    public void setLogP(double logP) {
        this.logP = logP;
    }

    /**
     * @param atomicIncrements    the increment of each atom of the molecule
     * @param structuralIncrement the part of the logP no atom gives
     */
    public void setIncrements(double[] atomicIncrements, double structuralIncrement) {
        this.atomicIncrements = atomicIncrements;
        this.structuralIncrement = structuralIncrement;
    }

    /** @return the atomic increments, null if they were not calculated */
    public double[] getAtomicIncrements() {
        return atomicIncrements;
    }

    public double getStructuralIncrement() {
        return structuralIncrement;
    }
}
