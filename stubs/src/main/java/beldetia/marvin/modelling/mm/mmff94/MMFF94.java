/*
 * Stand-in for the MMFF94 force field (force fields are stand-ins, see the README): the model is
 * not in the code, so no energy is calculated; the energy is NaN, which the callers treat as a
 * failed calculation, and optimization is refused.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.mm.ForceField;
import beldetia.struc.Molecule;

/**
 * The MMFF94 force field.
 */
public class MMFF94 implements ForceField {

    private Molecule mol;

    /**
     * Takes a copy of the molecule.
     *
     * @return true if the molecule has atoms
     */
    public boolean init(Molecule mol) {
        this.mol = mol.cloneMolecule();
        return mol.getAtomCount() > 0;
    }

    /**
     * @throws GradientOptimization.GradientOptimizationException always: the model is not in the code
     */
    public boolean optimize() throws GradientOptimization.GradientOptimizationException {
        throw new GradientOptimization.GradientOptimizationException("The MMFF94 force field is not available in this build.");
    }

    /**
     * @return NaN: no energy is known
     */
    public double getEnergy() {
        return Double.NaN;
    }

    public Molecule getMoleculeWithLastUsedCoordinates() {
        return mol;
    }

    /**
     * Has no effect: nothing is minimized.
     */
    public void setGradientRMSLimit(double limit) {
    }
}
