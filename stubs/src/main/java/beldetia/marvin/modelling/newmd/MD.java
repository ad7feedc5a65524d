/*
 * Stand-in for the molecular dynamics engine (molecular dynamics is a stand-in, see the README):
 * no force field is in the code, so no run can be made: making one is refused with MDException.
 */
package beldetia.marvin.modelling.newmd;

import beldetia.marvin.modelling.util.Canceller;
import beldetia.marvin.modelling.util.StructureStream;
import beldetia.struc.Molecule;

/**
 * A molecular dynamics run giving the structures along its trajectory.
 */
public class MD implements StructureStream {

    /**
     * @throws MDException always: no force field is in the code
     */
    public MD(MDSettings settings, Molecule mol) throws MDException {
        throw new MDException("Molecular dynamics is not available: no force field is in this build.");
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
     * @return 0: no structure is given
     */
    public int getCount() {
        return 0;
    }

    /**
     * @return null: no structure is given
     */
    @Override
    public Molecule nextStructure() {
        return null;
    }
}
