/*
 * Supplies the bond-specific parts of the UID mapping: items come from the molecule's bond array
 * and a UID is read as a string bond property.
 */
package com.beldetia.marvin.service.util.uid;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Objects;

/**
 * Mapper from UIds to bond indices and vice-versa.
 **/
public class BondUIdToIndexMapper extends UIdToIndexMapper<MolBond> {

	@Override
	protected String getProperty(MolBond source, String key) {
		return (String) Objects.requireNonNull(source).getProperty(key);
	}

	@Override
	protected MolBond[] getChildrenFromMol(Molecule mol) {
		return mol.getBondArray();
	}
}
