package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

import java.io.Serializable;

/**
 * AttachmentPoint is used for multi center S-group. Instances of this class store an atom, an order number and an optional bond. 
 */
@PublicApi
public class AttachmentPoint implements Comparable<AttachmentPoint>, Serializable {
    private static final long serialVersionUID = -7484860308765339862L;

    private MolAtom atom;
	private int order;
	private MolBond bond;

	/**
	 * The order is 1-based, and 0 or a negative value throws IllegalArgumentException. A null bond
	 * marks the point as free.
	 */
	public AttachmentPoint(MolAtom atom, int order, MolBond bond) {
		this.atom = atom;
		this.order = order;
		this.bond = bond;
		if (order < 1) {
			throw new IllegalArgumentException("The order must be a positive number.");
		}
	}

	/**
	 * Returns the atom marked by this attachment point.
	 * @return the marked atom
	 */
    public MolAtom getAtom() {
		return atom;
	}

    /**
     * The setters are package-private, so only classes in the sgroup package can change an
     * attachment point.
     */
    void setAtom(MolAtom atom){
        this.atom = atom;
    }

	/**
	 * Returns the atom order of this attachment point.
	 * @return the atom order
	 */
    public int getOrder() {
		return order;
	}

    void setOrder(int order){
        if(order<1){
            throw new IllegalArgumentException("The order must be a positive number.");
        }
        this.order = order;
    }

	/**
	 * Returns the bond of this attachment point.
	 * @return the bond, or null if there is none
	 */
    public MolBond getBond(){
	    return bond;
    }

    void setBond(MolBond bond) {
        this.bond = bond;
    }

	/**
	 * Tells whether this attachment point has no bond.
	 * @return true, if this attachment point is without a bond
	 */
	public boolean isFree() {
		return bond == null;
	}

	/**
	 * An attachment point comes earlier than another one if its order is lesser
	 * than the other 's.
	 */
	@Override
	public int compareTo(AttachmentPoint attachmentPoint) {
		// Sorts in ascending order. Both orders are at least 1, so the difference lies between
		// -(Integer.MAX_VALUE - 1) and Integer.MAX_VALUE - 1 and cannot overflow.
		return this.order - attachmentPoint.order;
	}

	@Override
	public String toString() {
		String description = super.toString();
		// Drops the package prefix from the default text, so
		// "beldetia.struc.sgroup.AttachmentPoint@1b6d" becomes "AttachmentPoint@1b6d".
		final int dotIndex = description.lastIndexOf('.');
		return (dotIndex >= 0 ? description.substring(dotIndex + 1) : description) + "[" + atom + ", " + order + ", " + bond + "]";
	}

}
