/*
 * Records the cis/trans descriptor of one double bond together with the molecule indices of the
 * bond and its two end atoms. It is built from library objects or by Jackson through the
 * no-argument constructor and setters.
 */
package com.beldetia.webservices.response;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unrecognised JSON properties are ignored, so extra fields do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DoubleBondStereoInfo {
	private int atom1Index = 0;
	
	private int atom2Index = 0;
	
	private int bondIndex = 0;
	
	private DoubleBondStereoEnum cistrans = null;
	
	public DoubleBondStereoInfo() {
		// For Jackson
	}
	
	/**
	 * Indices are positions reported by parent.indexOf, so bond should be a bond of parent. The
	 * atom order follows bond.getAtom1 and bond.getAtom2.
	 */
	public DoubleBondStereoInfo(MolBond bond, Molecule parent, DoubleBondStereoEnum doubleBondStereo) {
		 this.atom1Index = parent.indexOf(bond.getAtom1());
		 this.atom2Index = parent.indexOf(bond.getAtom2());
		 this.bondIndex = parent.indexOf(bond);
		 this.cistrans = doubleBondStereo;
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

	public DoubleBondStereoEnum getCistrans() {
		return cistrans;
	}

	public void setCistrans(DoubleBondStereoEnum cistrans) {
		this.cistrans = cistrans;
	}
}
