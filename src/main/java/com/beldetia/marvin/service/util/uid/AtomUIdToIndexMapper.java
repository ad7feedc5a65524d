/*
 * Supplies the atom-specific parts of the UID mapping: items come from the molecule's atom array
 * and a UID is read as a string atom property.
 */
package com.beldetia.marvin.service.util.uid;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Objects;

/**
 * Mapper from UIds to atom indices and vice-versa.
 **/
public class AtomUIdToIndexMapper extends UIdToIndexMapper<MolAtom> {

	@Override
	public String getProperty(MolAtom source, String key) {
		return (String) Objects.requireNonNull(source).getProperty(key);
	}

	@Override
	protected MolAtom[] getChildrenFromMol(Molecule mol) {
		return mol.getAtomArray();
	}
}
