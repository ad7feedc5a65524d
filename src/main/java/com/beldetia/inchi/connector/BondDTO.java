package com.beldetia.inchi.connector;

/**
 * Bond data container.
 * Two bonds are equal when they join the same two atoms with the same type, whichever atom is
 * the start, so a bond listed at both of its atoms is recognized as one.
 *
 */
public class BondDTO {

	private final AtomDTO start;
	private final AtomDTO end;
	private final BondType type;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param start
	 * @param end
	 * @param type
	 */
	public BondDTO(AtomDTO start, AtomDTO end, BondType type) {
		this.start = start;
		this.end = end;
		this.type = type;
	}

	/**
	 * Gets the start atom; for a wedge bond this is the narrow end.
	 * 
	 * @return
	 */
	public AtomDTO getStart() {
		return start;
	}

	/**
	 * Gets the end atom.
	 * 
	 * @return
	 */
	public AtomDTO getEnd() {
		return end;
	}

	/**
	 * Gets the bond type.
	 * 
	 * @return
	 */
	public BondType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Symmetric in the two ends, as equals is.
		return start.hashCode() + end.hashCode() + 13 * type.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BondDTO)) {
			return false;
		}
		BondDTO other = (BondDTO) obj;
		return this.type == other.type
				&& ((this.start.equals(other.start) && this.end.equals(other.end))
						|| (this.start.equals(other.end) && this.end.equals(other.start)));
	}

	@Override
	public String toString() {
		return "Bond: " + type + " " + start.getIndex() + " - " + end.getIndex();
	}
}
