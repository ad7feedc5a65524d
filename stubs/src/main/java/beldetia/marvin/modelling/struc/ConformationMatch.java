/*
 * Stand-in for the conformer search (conformers are stand-ins, see the README): no force field is
 * in the code, so structures are not optimized or compared by energy; every structure of the
 * stream up to the limits is taken as a conformation, and the energies are NaN.
 */
package beldetia.marvin.modelling.struc;

import beldetia.marvin.modelling.mm.ForceField;
import beldetia.marvin.modelling.util.Canceller;
import beldetia.marvin.modelling.util.StructureStream;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the conformations of a molecule among the structures of a stream.
 */
public class ConformationMatch {

    private final StructureStream stream;
    private Canceller canceller;
    private int maxNumberOfConformations = Integer.MAX_VALUE;
    private long countLimit = Long.MAX_VALUE;
    private Molecule[] conformations = new Molecule[0];

    /**
     * @param stream the structures to choose from
     * @param mol the molecule
     */
    public ConformationMatch(StructureStream stream, Molecule mol) {
        this.stream = stream;
    }

    /**
     * Has no effect: the stand-in calculates no energy.
     */
    public void setFf(ForceField ff) {
    }

    public void setCanceller(Canceller canceller) {
        this.canceller = canceller;
    }

    /**
     * Has no effect: the stand-in takes the stream as it is.
     */
    public void setHasConformations(boolean hasConformations) {
    }

    /**
     * Has no effect: the stand-in writes nothing.
     */
    public void setVerboseLevel(int level) {
    }

    /**
     * Has no effect: the stand-in calculates no energy.
     */
    public void setEnergyWindow(double window) {
    }

    /**
     * Has no effect: the stand-in optimizes nothing.
     */
    public void setOpt(boolean opt) {
    }

    /**
     * Has no effect: the limits are used as given.
     */
    public void setAutomatic(boolean automatic) {
    }

    public void setMaxNumberOfConformations(int max) {
        maxNumberOfConformations = max;
    }

    /**
     * Has no effect: the stand-in compares no structures.
     */
    public void setRaw(boolean raw) {
    }

    /**
     * @param limit the largest number of structures read from the stream
     */
    public void setCountLimit(long limit) {
        countLimit = limit;
    }

    /**
     * Has no effect: the stand-in compares no structures.
     */
    public void setMatchLimit(double limit) {
    }

    /**
     * Reads the stream up to the limits or until cancelled.
     */
    public void run() {
        List<Molecule> list = new ArrayList<>();
        long read = 0;
        Molecule m;
        while (read < countLimit && list.size() < maxNumberOfConformations
                && (canceller == null || !canceller.isCancelled())
                && (m = stream.nextStructure()) != null) {
            read++;
            list.add(m);
        }
        conformations = list.toArray(new Molecule[0]);
    }

    public Molecule[] getConformations() {
        return conformations;
    }

    /**
     * @return NaN: no energy is known
     */
    public double getLowestEnergy() {
        return Double.NaN;
    }

    /**
     * @return NaN: no energy is known
     */
    public double getStartingEnergy() {
        return Double.NaN;
    }
}
