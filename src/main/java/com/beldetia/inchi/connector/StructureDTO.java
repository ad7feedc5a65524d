/*
 * Holds one structure as lists of atoms, bonds and stereo infos. The constructor copies each list
 * and every getter returns a new copy, so neither later changes to the caller's lists nor edits to
 * returned lists alter the stored ones. The element objects themselves are shared, not copied.
 */
package com.beldetia.inchi.connector;

import java.util.ArrayList;
import java.util.List;

public class StructureDTO {

	
	private final List<AtomDTO> atoms;
	private final List<BondDTO> bonds;
	private final List<StereoInfoDTO> stereoInfos;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param atoms
	 * @param bonds
	 * @param stereoInfos
	 */
	public StructureDTO(List<AtomDTO> atoms, List<BondDTO> bonds, List<StereoInfoDTO> stereoInfos) {
		// Copying makes a null list throw NullPointerException here, so callers must pass empty
		// lists instead.
		this.atoms = new ArrayList<>(atoms);
		this.bonds = new ArrayList<>(bonds);
		this.stereoInfos = new ArrayList<>(stereoInfos);
	}

	/**
	 * Returns the list of atoms.
	 * 
	 * @return
	 */
	public List<AtomDTO> getAtoms() {
		// Each call allocates a new list of the same atom objects.
		return new ArrayList<AtomDTO>(atoms);
	}
	
	/**
	 * Returns the list of bonds.
	 * 
	 * @return
	 */
	public List<BondDTO> getBonds() {
		return new ArrayList<BondDTO>(bonds);
	}

	/**
	 * Returns the list of stereoInfos.
	 * 
	 * @return
	 */
	public List<StereoInfoDTO> getStereoInfos() {
		return new ArrayList<StereoInfoDTO>(stereoInfos);
	}

	@Override
	public String toString() {
		// Three labelled sections, each entry on its own line, tab-indented and followed by a
		// comma; empty lists leave only the section label.
		StringBuilder sb = new StringBuilder();
		sb.append("Structure: ");
		sb.append(System.lineSeparator());
		sb.append("Atoms: ");
		sb.append(System.lineSeparator());
		for (AtomDTO atom : atoms) {
			sb.append("\t" + atom + ",");
			sb.append(System.lineSeparator());
		}
		sb.append("Bonds: ");
		sb.append(System.lineSeparator());
		for (BondDTO bond : bonds) {
			sb.append("\t" + bond + ",");
			sb.append(System.lineSeparator());
		}
		sb.append("Stereo: ");
		sb.append(System.lineSeparator());
		for (StereoInfoDTO stereoInfo : stereoInfos) {
			sb.append("\t" + stereoInfo + ",");
			sb.append(System.lineSeparator());
		}

		return sb.toString();
	}
	
	
	
}
