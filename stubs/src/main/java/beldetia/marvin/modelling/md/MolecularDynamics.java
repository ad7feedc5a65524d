/*
 * Stand-in for the molecular dynamics engine (molecular dynamics is a stand-in, see the README):
 * no force field is in the code, so the atoms do not move; each step only advances the simulated
 * time, and every frame holds the input coordinates.
 */
package beldetia.marvin.modelling.md;

import beldetia.struc.Molecule;

/**
 * A molecular dynamics simulation of one molecule.
 */
public class MolecularDynamics {

    private Molecule mol;
    private double timeStep = 0.1;
    private int currentStep = 0;

    /**
     * Has no effect: no force field is in the code.
     */
    public void setForceField(String forceField) {
    }

    /**
     * Has no effect: the atoms do not move.
     */
    public void setIntegrator(String integrator) {
    }

    /**
     * Has no effect: the caller decides how many steps it takes.
     */
    public void setStepNo(int stepNo) {
    }

    /**
     * @param timeStep the time step in femtoseconds, as text
     */
    public void setTimeStep(String timeStep) {
        this.timeStep = Double.parseDouble(timeStep);
    }

    /**
     * @return the time step in femtoseconds
     */
    public double getTimeStep() {
        return timeStep;
    }

    /**
     * Has no effect: the atoms do not move.
     */
    public void setTemperature(double temperature) {
    }

    /**
     * Has no effect: the atoms do not move.
     */
    public void setCenterMolecule(boolean centerMolecule) {
    }

    /**
     * Takes a copy of the molecule.
     *
     * @throws MDException if the molecule has no atoms
     */
    public void setInputMolecule(Molecule mol) throws MDException {
        if (mol.getAtomCount() == 0) {
            throw new MDException("No atoms to simulate.");
        }
        this.mol = mol.cloneMolecule();
    }

    /**
     * Starts the simulation at time zero.
     *
     * @throws MDException if no molecule is set
     */
    public void InitMD() throws MDException {
        if (mol == null) {
            throw new MDException("No input molecule.");
        }
        currentStep = 0;
    }

    /**
     * Advances the simulation by one time step.
     *
     * @return the molecule at the new time
     */
    public Molecule NextStep() throws MDException {
        currentStep++;
        return mol;
    }

    public int getCurrentStepNo() {
        return currentStep;
    }

    /**
     * @return the simulated time in femtoseconds
     */
    public double getElapsedTime() {
        return currentStep * timeStep;
    }
}
