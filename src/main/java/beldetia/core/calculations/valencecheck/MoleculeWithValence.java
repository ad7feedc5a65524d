package beldetia.core.calculations.valencecheck;

import beldetia.struc.BondType;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

/**
 * Lets the valence calculators work on any molecule representation. Atoms are the AtomReference
 * values returned by atoms() and passed back into each method. For a given atom, ligand indices
 * run from 0 to getLigandCount minus 1, and getLigand, getLigandBondType and getLigandAtno must
 * use the same order. The double-bond ligand check pairs the bond type and atomic number read at
 * one index. getLigandBondType must report BondType.DOUBLE for double bonds, or those checks find
 * no double-bonded ligand. The results of getRadicalCount, getFreeAttachmentPoints and
 * getImplicitHCount feed straight into the electron counts, so any inconsistency among them shifts
 * the computed free valence.
 */
@PublicApi
public interface MoleculeWithValence<AtomReference> {

    /**
     * Returns a list of atoms of the current molecule.
     *
     * @return A list of atoms of the molecule.
     */
    List<AtomReference> atoms();


    /**
     * Returns the number of neighbor atoms (ligands) of the atom.
     *
     * @param atom the atom in the molecule.
     * @return The number of neighbor atoms.
     */
    int getLigandCount(AtomReference atom);


    /**
     * Returns the index-th neighbor of the atom.
     *
     * @param atom  the atom in the molecule.
     * @param index The 0 based index of neighbors.
     * @return The atom the specified index-th neighbor of the atom.
     */
    AtomReference getLigand(AtomReference atom, int index);


    /**
     * Returns the bond type of the bond to the index-th neighbor of the atom.
     *
     * @param atom  the atom in the molecule.
     * @param index The 0 based index of neighbors.
     * @return The bond type of the bond to the index-th neighbor of the atom.
     */
    BondType getLigandBondType(AtomReference atom, int index);

    /**
     * Returns the atomic number of the index-th neighbor of the atom.
     *
     * @param atom  the atom in the molecule the neighbor of which is returned.
     * @param index The 0 based index of neighbors.
     * @return The atomic number of the specified index-th neighbor of the atom.
     */
    int getLigandAtno(AtomReference atom, int index);


    /**
     * Returns the charge of the atom.
     *
     * @param atom the atom in the molecule.
     * @return Returns the charge of the atom.
     */
    int getCharge(AtomReference atom);


    /**
     * Returns the atomic number of the atom.
     *
     * @param atom the atom in the molecule.
     * @return Returns the atomic number of the atom.
     */
    int getAtomicNumber(AtomReference atom);


    /**
     * Returns the count of radicals (unpaired electrons) of the atom.
     *
     * @param atom the atom in the molecule.
     * @return Returns the count of radicals of the atom.
     */
    int getRadicalCount(AtomReference atom);


    /**
     * Returns the required valence of the atom. See the documentation for
     * MolAtom.getVdesc() method about valence encoding.
     *
     * @param atom the atom in the molecule.
     * @return the required valence of the atom.
     */
    int getValenceProperty(AtomReference atom);


    /**
     * Returns the number of implicit hydrogens of the atom.
     *
     * @param atom the atom in the molecule.
     * @return All implicit hydrogen atoms (H) that should be added to the atom.
     */
    int getImplicitHCount(AtomReference atom);

    /**
     * Returns the number of free attachment points of the atom.
     *
     * @param atom the atom in the molecule.
     * @return The number of free attachment points.
     */
    int getFreeAttachmentPoints(AtomReference atom);


    /**
     * Returns whether the atom is a ring atom or not.
     *
     * @param atom the atom in the molecule.
     * @return True if the atom is in ring, false otherwise.
     */
    boolean isAtomInRing(AtomReference atom);


    /**
     * Returns whether the special atom is an accepted ligand or not.
     *
     * @param atom the atom to check
     * @return true if the atom is an accepted ligand, false otherwise.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2026)
    boolean isAcceptedSpecialLigand(AtomReference atom);


    /**
     * Returns the group behind the given atom as a molecule.
     *
     * @param atom the atom in the molecule.
     * @return The group of the atom as a molecule.
     */
    MoleculeWithValence<AtomReference> getAbbreviationAsMolecule(AtomReference atom);

}
