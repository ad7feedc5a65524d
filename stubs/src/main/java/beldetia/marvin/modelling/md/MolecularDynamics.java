/*
 * Stand-in for the molecular dynamics engine (molecular dynamics is a stand-in, see the README):
 * no force field is in the code, so no simulation is run: starting one is refused with MDException.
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
     * @throws MDException always: no force field is in the code
     */
    public void InitMD() throws MDException {
        throw new MDException("Molecular dynamics is not available: no force field is in this build.");
    }

    /**
     * Advances the simulation by one time step.
     *
     * @throws MDException always: no simulation is ever started
     */
    public Molecule NextStep() throws MDException {
        throw new MDException("Molecular dynamics is not available: no force field is in this build.");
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
