/*
 * Keeps the aromatic state of the host and guest molecules through a fusion. The constructor
 * snapshots bond orders through BondOrderCorrector. Only when the aromatic option and the
 * join-point checks pass does it aromatize both parts and record whether each one became aromatic.
 * After the fusion, sanitizeAndDearomatizeIfNeeded finds the part of the host connected to the
 * original active fragment. It then dearomatizes host and guest where flagged and reapplies
 * aromatic bond types from the snapshot.
 */
package com.beldetia.marvin.editor.molecule.fusion.sanitize;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinConstants;
import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinPointsCalculator;

public class AromatizationSanitizer {
	
	private final MoleculeGraph host;
	private final MoleculeGraph activePartOfOriginalMol;
	private final MoleculeGraph molToJoin;
	private final MoleculeGraph molToJoinAsSelection;
	private final BondOrderCorrector bondOrderCorrector;
	private boolean originalAromatized;
	private boolean toJoinAromatized;
	private MoleculeGraph activePartOfJoinedMol;

	public AromatizationSanitizer(MoleculeGraph molToJoin, JoinPointsCalculator joinCalculator, int options, MoleculeGraph host, MoleculeGraph molToJoinAsSelection) {
		this.host = host;
		this.activePartOfOriginalMol = joinCalculator.getActiveFrag();
		this.molToJoin = molToJoin;
		this.molToJoinAsSelection = molToJoinAsSelection;
		this.activePartOfJoinedMol = molToJoin.getGraphUnion();
		this.bondOrderCorrector = new BondOrderCorrector(molToJoin, activePartOfOriginalMol);
		// Bond orders are saved before the aromatize calls below, so the snapshot holds the bond
		// types as they were before aromatization.
		this.bondOrderCorrector.saveBondOrders();

		// When this check fails, both flags stay false and restoreHost and restoreGuest do
		// nothing.
		if (thereAreMoreThan2JoinPoints(joinCalculator, options)) {
			calculateToJoinAromatized(molToJoin);
			calculateOriginalAromatized();
		}
	}

	private void calculateOriginalAromatized() {
		activePartOfOriginalMol.aromatize(4);
		final MoleculeWrapper wrapped = new MoleculeWrapper(activePartOfOriginalMol);
		originalAromatized = wrapped.isAromatic();
	}

	private void calculateToJoinAromatized(MoleculeGraph molToJoin) {
		molToJoin.aromatize(4);
		final MoleculeWrapper wrapped = new MoleculeWrapper(molToJoin);
		toJoinAromatized = wrapped.isAromatic();
	}

	private boolean thereAreMoreThan2JoinPoints(JoinPointsCalculator joinCalculator, int options) {
		// This requires a non-empty active fragment, the AROMATIC bit in options and both
		// join-point tests from the calculator. An empty active fragment short-circuits the rest.
		return (activePartOfOriginalMol.getAtomCount() > 0) && ((options & JoinConstants.AROMATIC) != 0) && joinCalculator.thereAreMoreThan2SecondaryJoinPoints()
				&& joinCalculator.thereAreMoreThan2PrimaryJoinPoints();
	}
	
	public void sanitizeAndDearomatizeIfNeeded() {
		// The order matters: host and guest are dearomatized first, and the bond restore runs last
		// so that it puts aromatic bond types back afterwards.
		activePartOfJoinedMol = getConnectedPart(host, activePartOfOriginalMol, molToJoin.getGraphUnion());
		restoreHost();
		restoreGuest();
		restoreAccidentalyChangedBonds();
	}

	/**
	 * For every active fragment atom still found in the union of m, findFrag adds that atom's
	 * fragment to one shared selection. Atoms no longer in m (index -1) are skipped. An empty
	 * active fragment falls back to curFrag.
	 */
	private MoleculeGraph getConnectedPart(MoleculeGraph m, MoleculeGraph activeFrag, MoleculeGraph curFrag) {
        SelectionMolecule frag = new SelectionMolecule();
        if (activeFrag.getAtomCount() > 0) {
            final MoleculeGraph union = m.getGraphUnion();
            for (int i = 0; i < activeFrag.getAtomCount(); i++) {
                final MolAtom atom = activeFrag.getAtom(i);
                int atomIndex = union.indexOf(atom);
                if (atomIndex >= 0) {
                    union.findFrag(atomIndex, 2, frag);
                }
            }
            return frag;
        } else {
            return curFrag;
        }	
	}

	private void restoreAccidentalyChangedBonds() {
		bondOrderCorrector.restoreOriginallyAromaticBonds();
	}

	private void restoreGuest() {
		if (toJoinAromatized) {
			molToJoinAsSelection.dearomatize();
		}
	}

	private void restoreHost() {
		if (originalAromatized) {
			activePartOfJoinedMol.dearomatize();
			final MoleculeWrapper wrapped = new MoleculeWrapper(activePartOfJoinedMol);
			// If the connected part still counts as aromatic after dearomatizing, the bond types
			// of the joined molecule are set back from both saved snapshots.
			if (wrapped.isAromatic()) {
				bondOrderCorrector.restoreBondOrders();
			}
		}
	}

}
