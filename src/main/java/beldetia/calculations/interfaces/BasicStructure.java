package beldetia.calculations.interfaces;

import beldetia.struc.AtomProperty;
import beldetia.struc.BondType;

/**
 * Basic interface to query the structure of a molecule.
 *
 */
public interface BasicStructure {

    /**
     * Get the number of atoms.
     *
     * @return the atom number
     */
    public int getNodeCount();

    /**
     * Get the number of bonds.
     *
     * @return the bond number
     */
    public int getConnectionCount();

    /**
     * Get atoms bonded to the query atom.
     *
     * @param atomIndex the query atom's index
     * @return the indices of the atoms connected to the query atom
     */
    public int[] getNeighbors(int atomIndex);

    /**
     * Get the index of the bond formed between two atoms.
     * @param atom1Index the first atom's index
     * @param atom2Index the second atom's index
     * @return the index of the bond if it exists between the atoms
     * or -1 if no bond is formed between the atoms.
     */
    public int getConnectionBetween(int atom1Index, int atom2Index);

    /**
     * Get indexes of bonds connected to the query atom.
     *
     * @param atomIndex the query atom's index
     * @return the indices of the bonds connected to the query atom
     */
    public int[] getConnectionIndexes(int atomIndex);

    /**
     * Get index of the first bond atom for the query bond.
     *
     * @param bondIndex the query bond's index
     * @return index of the first connected atom.
     */
    public int getEndPoint1(int bondIndex);

    /**
     * Get index of the second bond atom for the query bond.
     *
     * @param bondIndex the query bond's index
     * @return index of the second connected atom.
     */
    public int getEndPoint2(int bondIndex);

    /**
     * Get atomic number of atom.
     * @param atomIndex the query atom's index
     * @return atomic number
     */
    public int getAtomicNumber(int atomIndex);

    /**
     * Get type of bond.
     * @param bondIndex the query bond's index
     * @return BondType of the Bond
     */
    public BondType getBondType(int bondIndex);

    /**
     * Get implicit hydrogen count of atom.
     * @param atomIndex the query atom's index
     * @return number of hydrogens
     */
    public int getImplicitHCount(int atomIndex);

    /**
     * Get radical attribute of atom.
     * @param atomIndex the query atom's index
     * @return radical attribute of atom
     */
    public AtomProperty.Radical getRadical(int atomIndex);

    /**
     * Get chemical charge of atom.
     * @param atomIndex the query atom's index
     * @return chemical charge of atom
     */
    public int getCharge(int atomIndex);

    /**
     * Get isotope of atom.
     * @param atomIndex the query atom's index
     * @return isotope of atom
     */
    public int getIsotope(int atomIndex);
}
