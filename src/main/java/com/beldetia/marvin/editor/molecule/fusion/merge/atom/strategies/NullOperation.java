/*
 * Merge strategy that changes nothing and returns null as its merged atom.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies;

import beldetia.struc.MolAtom;

import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;

public class NullOperation implements AtomMergeStrategy {

	@Override
	public MolAtom merge() {
		return null;
	}

}
