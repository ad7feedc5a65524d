package com.beldetia.inchi.connector;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The central atom may be null; the neighbor list is copied both when built and when read.
 */
public class StereoInfoDTO {

	private final AtomDTO centralAtom;
	private final StereoParity parity;
	private final StereoType type;
	private final List<AtomDTO> neighbors;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param centralAtom
	 * @param parity
	 * @param type
	 * @param neighbors
	 */
	public StereoInfoDTO(AtomDTO centralAtom, StereoParity parity, StereoType type, List<AtomDTO> neighbors) {
		this.centralAtom = centralAtom;
		this.parity = parity;
		this.type = type;
		// A null list throws a NullPointerException here; later changes made by the caller do not
		// reach this object.
		this.neighbors = new ArrayList<>(neighbors);
	}

	/**
	 * Returns the central atom info, empty if there is no central atom.
	 * 
	 * @return
	 */
	public Optional<AtomDTO> getCentralAtom() {
		if (centralAtom == null) {
			return Optional.empty();
		} else {
			return Optional.of(centralAtom);
		}
	}

	/**
	 * Parity of stereo
	 * 
	 * @return the parity
	 */
	public StereoParity getParity() {
		return parity;
	}

	/**
	 * Type of stereo
	 * 
	 * @return the type
	 */
	public StereoType getType() {
		return type;
	}

	/**
	 * Returns a copy of the neighbor atoms.
	 * 
	 * @return the neighbors
	 */
	public List<AtomDTO> getNeighbors() {
		return new ArrayList<>(neighbors);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Stereo: ");
		sb.append(type);
		sb.append(" type stereo center at ");
		// A null central atom prints as "null" here.
		sb.append(centralAtom);
		sb.append(" with ");
		sb.append(parity);
		sb.append(" parity ");
		sb.append(";  neighbors: ");
		for (AtomDTO neighbor : neighbors) {
			// Only neighbor indices are printed, each followed by ", ", including the last one.
			sb.append(neighbor.getIndex());
			sb.append(", ");
		}

		return sb.toString();
	}
}
