/*
 * Stand-in for the molecular dynamics engine (molecular dynamics is a stand-in, see the README):
 * no force field is in the code, so the atoms do not move and the only structure given is the
 * input molecule.
 */
package beldetia.marvin.modelling.newmd;

import beldetia.marvin.modelling.util.Canceller;
import beldetia.marvin.modelling.util.StructureStream;
import beldetia.struc.Molecule;

/**
 * A molecular dynamics run giving the structures along its trajectory.
 */
public class MD implements StructureStream {

    private final Molecule mol;
    private int count = 0;

    /**
     * @throws MDException if the molecule has no atoms
     */
    public MD(MDSettings settings, Molecule mol) throws MDException {
        if (mol == null || mol.getAtomCount() == 0) {
            throw new MDException("No atoms to simulate.");
        }
        this.mol = mol;
    }

    /**
     * Has no effect: the stand-in writes nothing.
     */
    public void setVerbose(int level) {
    }

    /**
     * @return null: the run has no canceller of its own
     */
    public Canceller getCanceller() {
        return null;
    }

    /**
     * @return the number of structures given
     */
    public int getCount() {
        return count;
    }

    /**
     * @return a copy of the input molecule the first time, then null
     */
    @Override
    public Molecule nextStructure() {
        return count++ == 0 ? mol.cloneMolecule() : null;
    }
}
