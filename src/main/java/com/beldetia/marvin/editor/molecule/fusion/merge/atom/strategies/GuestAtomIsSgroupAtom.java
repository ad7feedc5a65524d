/*
 * Merge strategy that works the opposite way to the attachment-point case: the host atom is merged
 * into the guest atom and replaced by it in the active fragment, so the guest atom is returned.
 * Before that, the Sgroup the host atom attaches to may be ungrouped.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.strategies;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.util.moleculeutil.MergeUtil;

import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeStrategy;

public class GuestAtomIsSgroupAtom implements AtomMergeStrategy {
	
	private final MolAtom hostAtom, guestAtom;
	
	private final MoleculeGraph host, activeFrag;
	
	public GuestAtomIsSgroupAtom(final AtomMergeContext context) {
		this.hostAtom = context.getHostAtom();
		this.guestAtom = context.getGuestAtom();
		this.host = context.getHostGraph();
		this.activeFrag = context.getActiveFragment();
	}
	
	@Override
	public MolAtom merge() {
		ungroupHostSgroupIfNeeded();
		MergeUtil.mergeAtoms(hostAtom, guestAtom);
		MoleculeWrapper.replaceAtom(hostAtom, guestAtom, activeFrag);
		return guestAtom;
	}
	
	public void ungroupHostSgroupIfNeeded() {
        final MoleculeWrapper wrapped = new MoleculeWrapper(host);
        // Ungrouping needs all three conditions: the host atom has an attachment parent Sgroup,
        // the wrapper finds no free attachment points, and the host graph is a Molecule, because
        // the ungroupSgroup call is made on Molecule. The method is public because
        // MulticenterSgroupAtom reuses it.
        if ((hostAtom.getAttachParentSgroup() != null) && wrapped.thereIsNoFreeAttachmentPoints(hostAtom) && (host instanceof Molecule)) {
            Molecule host = (Molecule) this.host;
            host.ungroupSgroup(hostAtom.getAttachParentSgroup());
        }
	}

}
