/*
 * Runs the query property check on atoms of the joined molecule that carry an R or r query
 * property and are not in the given list of joined atoms. Matching atoms are first collected into
 * a list, and qpropCheck is then called on each of them.
 */
package com.beldetia.marvin.editor.molecule.fusion.sanitize;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

public class QueryPropertySanitizer {

	public void sanitizeQueryProperties(MoleculeGraph molToJoin, List<MolAtom> tocheck) {
		List<MolAtom> topropcheck = collectMergedAtomsWithQueryProperties(tocheck, molToJoin.getGraphUnion());
		applyQueryPropertyCheck(topropcheck);
	}

	private List<MolAtom> collectMergedAtomsWithQueryProperties(List<MolAtom> joinedAtoms, MoleculeGraph molToJoinUnion) {
		List<MolAtom> topropcheck = new ArrayList<MolAtom>();
		// Scans from the last atom down, so the list is in reverse atom order. Every atom is
		// collected before the first qpropCheck call.
		for (int i = molToJoinUnion.getAtomCount() - 1; i >= 0; i--) {
			MolAtom atom = molToJoinUnion.getAtom(i);
			if (((atom.getQProp("R") != null) || (atom.getQProp("r") != null)) && !joinedAtoms.contains(atom)) {
				topropcheck.add(atom);
			}
		}
		return topropcheck;
	}

	private void applyQueryPropertyCheck(List<MolAtom> topropcheck) {
		for (MolAtom atom : topropcheck) {
			atom.qpropCheck();
		}
	}

}
