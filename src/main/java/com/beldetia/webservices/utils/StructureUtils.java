/*
 * Counts the non-hydrogen atoms of a structure string, either detecting the format or using the
 * given one; import errors surface as MolFormatException.
 */
package com.beldetia.webservices.utils;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

public class StructureUtils {

    public static int countHeavyAtoms(String structure) throws MolFormatException {
        Molecule molecule = MolImporter.importMol(structure);
        return countHeavyAtoms(molecule);
    }

    public static int countHeavyAtoms(String structure, String inputFormat) throws MolFormatException {
        Molecule molecule = MolImporter.importMol(structure, inputFormat);
        return countHeavyAtoms(molecule);
    }

    private static int countHeavyAtoms(Molecule molecule) {
        // An atom counts when its atomic number is not 1, so a hydrogen is excluded only where it
        // is present as an atom.
        return (int) molecule.atoms().stream().filter(a -> a.getAtno() != 1).count();
    }
}
