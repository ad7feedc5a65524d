/*
 * Merge strategy that keeps the host atom: merge() passes the guest atom, the host atom and the
 * active fragment to MoleculeWrapper.replaceAtom and returns the host atom as the merged result.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;

public class AttachmentPointChanged implements AtomMergeStrategy {
	
	/**
	 * All three values are read from the context once, in the constructor, so later changes to the
	 * context are not seen by this strategy.
	 */
	private final MolAtom hostAtom, guestAtom;
	
	private final MoleculeGraph activeFrag;
	
	public AttachmentPointChanged(final AtomMergeContext context) {
		this.hostAtom = context.getHostAtom();
		this.guestAtom = context.getGuestAtom();
		this.activeFrag = context.getActiveFragment();
	}
	
	@Override
	public MolAtom merge() {
		MoleculeWrapper.replaceAtom(guestAtom, hostAtom, activeFrag);
		return hostAtom;
	}

}
