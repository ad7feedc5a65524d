package com.beldetia.search.model;

import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.StructureWithStereo;
import beldetia.struc.Molecule;

import com.beldetia.search.model.stereo.DoubleBondStereoConfiguration;

import java.util.List;

/**
 * A representation of chemical structures for substructure search algorithms.
 * Essentially a wrapper for a chem central structure with additional capabilities.
 */
public interface ChemicalStructure extends BasicStructure, StructureWithStereo {
    /**
     * Sets the input format associated with this structure.
     * @param format the string representation of the format this
     *   structure was read from.
     */
    void setInputFormat(String format);

    /**
     * Returns the input format associated with this structure.
     * @return the string representation of the format this
     *   structure was read from or {@code null} if it does not have an associated
     *   format.
     */
    String getInputFormat();

    /**
     * For structures that may contain more nodes than actual atoms (e.g. Markush structures)
     * returns the total number of nodes, otherwise it returns the number of atoms.
     */
    int getTotalNodeCount();

    /**
     * Calculates parity of given double bond neighborhood.
     *
     * @param ligand0Ind
     *                 Index of a node attached to a pillar node
     * @param pillar0Ind
     *                 Index of a node that has a double bond to pillar1
     * @param pillar1Ind
     *                 Index of a node that has a double bond to pillar0
     * @param ligand1Ind
     *                 Index of a node attached to pillar1
     * @param checkGraphInvariants
     *                 whether graph invariants are checked.
     * @return parity of the double bond neighborhood, given with the arguments.
     */
    int getStereo2(int ligand0Ind, int pillar0Ind,
                   int pillar1Ind, int ligand1Ind,
                   boolean checkGraphInvariants);

    /**
     * Returns the number of bonds adjacent to a node.
     * @param index the index of the atom.
     * @return the degree of the node: the number of incident bonds.
     */
    int getBondCount(int index);

    /**
     * Tells whether this chemical structure can be used with the given
     * search feature.
     *
     * @param feature a search feature
     * @return true if the feature is supported
     */
    boolean canRepresent(Feature feature);

    /**
     * Returns all double bond stereo configurations in the structure.
     *
     * @return a list of parities
     */
    List<DoubleBondStereoConfiguration> getAllDoubleBondStereoConfigurations();

    /**
     * Returns all marked double bond stereo configurations in the structure.
     *
     * @return a list of parities
     */
    List<DoubleBondStereoConfiguration> getMarkedDoubleBondStereoConfigurations();

    /**
     * Returns the underlying {@link Molecule}.
     *
     * @return the underlying {@link Molecule}
     */
    Molecule asMolecule();
}
