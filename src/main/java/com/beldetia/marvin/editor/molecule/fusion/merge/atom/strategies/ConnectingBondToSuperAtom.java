/*
 * Merge strategy that picks a direction by asking a wrapper of the host graph whether hostAtom is
 * replaceable by guestAtom. If it is, the guest atom is merged onto the host atom and the guest
 * graph is fused into the host. Otherwise the host atom is merged onto the guest atom. The
 * returned atom is the one that survives the merge.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.util.moleculeutil.MergeUtil;

import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;

public class ConnectingBondToSuperAtom implements AtomMergeStrategy {
	
	private final MolAtom hostAtom, guestAtom;

	private final MoleculeGraph host, guest;
	
	public ConnectingBondToSuperAtom(final AtomMergeContext context) {
		this.hostAtom = context.getHostAtom();
		this.guestAtom = context.getGuestAtom();
		this.host = context.getHostGraph();
		this.guest = context.getGuestGraph();
	}
	
	@Override
	public MolAtom merge() {
		return doMergeBondToSuperAtom();
	}
	
	private MolAtom doMergeBondToSuperAtom() {
		final MoleculeWrapper wrapped = new MoleculeWrapper(host);
		if (wrapped.isReplaceableBy(hostAtom, guestAtom)) {
			MergeUtil.mergeAtoms(guestAtom, hostAtom, false);
			host.fuse(guest);
			return hostAtom;
		} else {
			// This is the reverse direction, with the flag set to true. A guest atom left with
			// atomic number 0 is given number 6, and the guest atom is returned instead of the
			// host.
			MergeUtil.mergeAtoms(hostAtom, guestAtom, true);
			if (guestAtom.getAtno() == 0) {
				guestAtom.setAtno(6);
			}
			return guestAtom;
		}
	}

}
