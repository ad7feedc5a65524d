package com.beldetia.marvin.service.util;

import beldetia.struc.Molecule;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Wrap MolAtom in order to get rid of the problem when the index of the MolAtom can not be
 * serialized due to the order of processing.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MolAtomWrapper {

    public static final String IMPLICIT_HYDROGEN_OF = "implicit hydrogen of ";

    private Molecule molecule;
    private int id;

    public Object getProperty(String property) {
        // a negative id refers to an implicit hydrogen of the atom at the negated index
        if (id < 0) {
            // An id of -3 reads the property of atom 3 and prefixes it with IMPLICIT_HYDROGEN_OF.
            return IMPLICIT_HYDROGEN_OF + molecule.getAtom(-1 * id).getProperty(property);
        }
        return molecule.getAtom(id).getProperty(property);
    }
}
