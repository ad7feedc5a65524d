package beldetia.marvin.io;

import beldetia.struc.Molecule;

/**
 * Numbers the atoms of a molecule as its IUPAC name does. Implementations are found with the
 * service loader.
 */
public interface IupacNumberingInterface {

    /**
     * @param mol the molecule
     * @return the IUPAC locant of each atom by atom index, null or empty for atoms without one
     */
    String[] numberMolecule(Molecule mol);
}
