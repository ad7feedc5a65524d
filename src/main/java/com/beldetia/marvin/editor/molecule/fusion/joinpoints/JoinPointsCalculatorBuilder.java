/*
 * Collects the calculator's arguments through chained setters and builds a JoinPointsCalculator,
 * whose constructor performs the whole join-point search at once. The distances and options
 * default to 0 and the rotation centre to null when unset.
 */
package com.beldetia.marvin.editor.molecule.fusion.joinpoints;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.Objects;

public class JoinPointsCalculatorBuilder {

	private MoleculeGraph hostMolecule;
	private MoleculeGraph guestMolecule;
	private double stickDistance;
	private double mergeDistance;
	private MolAtom rotationCenter;
	private CTransform3D viewTranformation;
	private int options;

	public JoinPointsCalculatorBuilder setHostMolecule(final MoleculeGraph hostMolecule) {
		this.hostMolecule = hostMolecule;
		return this;
	}

	public JoinPointsCalculatorBuilder setGuestMolecule(final MoleculeGraph guestMolecule) {
		this.guestMolecule = guestMolecule;
		return this;
	}

	public JoinPointsCalculatorBuilder setStickDistance(final double stickDistance) {
		this.stickDistance = stickDistance;
		return this;
	}

	public JoinPointsCalculatorBuilder setMergeDistance(final double mergeDistance) {
		this.mergeDistance = mergeDistance;
		return this;
	}

	public JoinPointsCalculatorBuilder setRotationCenter(final MolAtom rotationCenter) {
		this.rotationCenter = rotationCenter;
		return this;
	}

	public JoinPointsCalculatorBuilder setViewTranformation(final CTransform3D viewTranformation) {
		this.viewTranformation = viewTranformation;
		return this;
	}

	public JoinPointsCalculatorBuilder setOptions(final int options) {
		this.options = options;
		return this;
	}

	/**
	 * Host, guest and view transform are checked first, so a missing one throws
	 * NullPointerException with its message before any calculation starts.
	 */
	public JoinPointsCalculator createJoinPointsCalculator() {
		Objects.requireNonNull(hostMolecule, "'hostMolecule' cant be null!");
		Objects.requireNonNull(guestMolecule, "'guestMolecule' cant be null!");
		Objects.requireNonNull(viewTranformation, "'viewTranformation' cant be null!");
		return new JoinPointsCalculator(hostMolecule, guestMolecule, stickDistance, mergeDistance, rotationCenter, viewTranformation, options);
	}

}
