package beldetia.enumeration.homology;

/**
 * A structure (or a set of structures, by index) standing at the place of a homology group, as
 * {@link HomologyPropertyChecker} sees it. Atoms are given by their indexes in the structure's
 * molecule.
 */
public interface HomologyPropertyStructureClassifier {

    /**
     * @param strInd index of the structure
     * @return the atoms of the structure
     */
    int[] getMatchableAtoms(int strInd);

    /**
     * @param strInd index of the structure
     * @param type atomic number
     * @return the number of atoms of the given type in the structure
     */
    int getQuantityOfAtomType(int strInd, int type);

    /**
     * @param strIndex index of the structure
     * @param type bond type
     * @return the number of bonds of the given type in the structure
     */
    int getQuantityOfBonds(int strIndex, int type);

    /**
     * @return the atomic number of an atom
     */
    int getAtNoOfAtom(int m);

    /**
     * @return the mass number of an atom, 0 for the natural isotope mix
     */
    int getIsotopeOfAtom(int m);

    /**
     * @return the neighbours of an atom, in or out of the structure
     */
    int[] getNeighbors(int m);

    /**
     * @param strIndex index of the structure
     * @return the atoms of the structure bound to atoms outside it, each once for every such bond
     */
    int[] getAttachAtoms(int strIndex);
}
