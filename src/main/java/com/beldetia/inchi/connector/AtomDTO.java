package com.beldetia.inchi.connector;

/**
 * Atom data container.
 * 
 *
 */
public class AtomDTO {

	private int index;
	private double x;
	private double y;
	private double z;
	private String element;
	private short isotopicMass;
	private short radical;
	private short charge;
	/**
	 * The array is stored as passed, not copied, and the getter returns that same array, so
	 * changes made by a caller are seen by this atom.
	 */
	private byte[] hydrogenCounts;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param index
	 * @param x
	 * @param y
	 * @param z
	 * @param element
	 * @param isotopicMass
	 * @param radical
	 * @param charge
	 * @param hydrogenCounts
	 */
	public AtomDTO(int index, double x, double y, double z, String element, short isotopicMass, short radical, short charge, byte[] hydrogenCounts) {
		this.index = index;
		this.x = x;
		this.y = y;
		this.z = z;
		this.element = element;
		this.isotopicMass = isotopicMass;
		this.radical = radical;
		this.charge = charge;
		this.hydrogenCounts = hydrogenCounts;
	}

	/**
	 * Returns the index.
	 * 
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Gets Cartesian coordinates (x).
	 * 
	 * @return
	 */
	public double getX() {
		return x;
	}

	/**
	 * Gets Cartesian coordinates (y).
	 * 
	 * @return
	 */
	public double getY() {
		return y;
	}

	/**
	 * Gets Cartesian coordinates (z).
	 * 
	 * @return
	 */
	public double getZ() {
		return z;
	}

	/**
	 * Gets the element symbol.
	 * 
	 * @return
	 */
	public String getElement() {
		return element;
	}

	/**
	 * Gets the isotopic mass.
	 * 
	 * @return
	 */
	public short getIsotopicMass() {
		return isotopicMass;
	}

	/**
	 * Gets the hydrogen counts array.
	 * 
	 * @return
	 */
	public byte[] getHydrogenCounts() {
		return hydrogenCounts;
	}

	/**
	 * Gets the radical.
	 * 
	 * @return
	 */
	public short getRadical() {
		return radical;
	}

	/**
	 * Gets the charge.
	 * 
	 * @return
	 */
	public short getCharge() {
		return charge;
	}

	/**
	 * The hash uses only element, mass, charge and radical. Atoms that are equal always agree on
	 * these, so hashing stays consistent with equals. A null element throws a
	 * NullPointerException.
	 */
	@Override
	public int hashCode() {
		return 3 * element.hashCode() + 5 * isotopicMass + 7 * charge + 11 * radical;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof AtomDTO))
		{
			return false;
		}
		AtomDTO other = (AtomDTO) obj;
		// Coordinates are compared with ==, so 0.0 equals -0.0 and NaN never equals itself. The
		// hydrogen counts take no part in equality.
		return this.index == other.index &&
				this.x == other.x &&
				this.y == other.y &&
				this.z == other.z &&
				this.element.equals(other.element) && 
				this.isotopicMass == other.isotopicMass &&
				this.charge == other.charge &&
				this.radical == other.radical;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Atom(");
		sb.append(index);
		sb.append("): ");
		// Example: "Atom(3):  [C]  at (1.0, 2.0, 0.0)", with two spaces kept on each side of the
		// bracketed element.
		sb.append(" [" + element + "] ");
		sb.append(" at (");
		sb.append(x + ", ");
		sb.append(y + ", ");
		sb.append(z);
		sb.append(")");

		return sb.toString();
	}
}
