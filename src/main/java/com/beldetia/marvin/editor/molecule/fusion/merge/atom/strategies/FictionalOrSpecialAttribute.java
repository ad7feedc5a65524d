/*
 * Merge strategy that first runs AtomMergeUtil over the host and guest atoms. It then replaces the
 * guest atom with the host atom inside the active fragment and returns the host atom.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.operation.AtomMergeUtil;

public class FictionalOrSpecialAttribute implements AtomMergeStrategy {
	
	private final MolAtom hostAtom, guestAtom;
	
	private final MoleculeGraph activeFrag;
	
	public FictionalOrSpecialAttribute(final AtomMergeContext context) {
		this.hostAtom = context.getHostAtom();
		this.guestAtom = context.getGuestAtom();
		this.activeFrag = context.getActiveFragment();
	}
	
	private MolAtom simpleConnectGuestInActiveFragToHost() {
		MoleculeWrapper.replaceAtom(guestAtom, hostAtom, activeFrag);
		return hostAtom;
	}

	@Override
	public MolAtom merge() {
		// The attribute merge runs while the guest atom is still in place, and replaceAtom runs
		// only after it. Reordering these two calls would run AtomMergeUtil on an atom that
		// replaceAtom has already handled.
		new AtomMergeUtil(hostAtom, guestAtom).merge();
		return simpleConnectGuestInActiveFragToHost();
	}

}
