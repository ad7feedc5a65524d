/*
 * Records one bond's axial stereo descriptor together with the molecule indices of the bond and
 * its two atoms. It is built from the library objects, or by Jackson through the no-argument
 * constructor and setters.
 */
package com.beldetia.webservices.response;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON properties that have no matching setter are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AtropStereoInfo {
	private int atom1Index = 0;
	
	private int atom2Index = 0;
	
	private int bondIndex = 0;
	
	private AtropStereoEnum atrop = null;
	
	public AtropStereoInfo() {
		// For Jackson
	}
	
	/**
	 * Indices are positions as reported by parent.indexOf, so they mean something only when bond
	 * belongs to parent. Atom 1 and atom 2 follow the bond's own atom order.
	 */
	public AtropStereoInfo(MolBond bond, Molecule parent, AtropStereoEnum atropStereoEnum) {
		 this.atom1Index = parent.indexOf(bond.getAtom1());
		 this.atom2Index = parent.indexOf(bond.getAtom2());
		 this.bondIndex = parent.indexOf(bond);
		 this.atrop = atropStereoEnum;
	}

	public int getAtom1Index() {
		return atom1Index;
	}

	public void setAtom1Index(int atom1Index) {
		this.atom1Index = atom1Index;
	}

	public int getAtom2Index() {
		return atom2Index;
	}

	public void setAtom2Index(int atom2Index) {
		this.atom2Index = atom2Index;
	}

	public int getBondIndex() {
		return bondIndex;
	}

	public void setBondIndex(int bondIndex) {
		this.bondIndex = bondIndex;
	}

	public AtropStereoEnum getAtrop() {
		return atrop;
	}

	public void setAtrop(AtropStereoEnum atrop) {
		this.atrop = atrop;
	}
}
