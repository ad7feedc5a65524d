/*
 * Wraps each given atom with its molecule and its index in that molecule, keeping the order of the
 * list.
 */
package com.beldetia.marvin.service.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.stream.Collectors;

public class MolAtomWrapperConverter {

    public static List<MolAtomWrapper> convert(Molecule mol, List<MolAtom> atoms) {
        return atoms.stream().map(atom -> new MolAtomWrapper(mol, mol.indexOf(atom))).collect(Collectors.toList());
    }
}
