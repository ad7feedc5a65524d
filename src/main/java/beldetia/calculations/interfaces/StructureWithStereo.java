package beldetia.calculations.interfaces;

import beldetia.struc.BondPropertyType;
import beldetia.struc.Parity;

/**
 * Extra interface to query stereochemical information.
 */
public interface StructureWithStereo {

    /**
     * Get the stereolabel ({@link Parity#R}, {@link Parity#S},
     * or {@link Parity#NONE}) of an atom.
     *
     * @param atomIndex index of the query atom
     * @return the stereolabel of the query atom
     */
    public Parity getGlobalParity(int atomIndex);

    /**
     * Stereo label of an atom relative to its own neighbour order, as opposed to getGlobalParity
     * which gives the R/S label.
     */
    public Parity getLocalParity(int atomIndex);

    /**
     * Stereo of a double bond read locally, from the central atom's side of the reference bond and
     * relative to the given neighbour atom.
     */
    public BondPropertyType.DoubleBondStereo getLocalDoubleBondStereo(int refBondIdx, int centralAtomIdx, int neighbAtomIndex);
}
