package beldetia.struc.graphics;

import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class represents the curly bracket elements in reactions
 * to indicate atom assignments between the reactants and products.
 */
@PublicApi
public class MAssigner extends MPolyline {

    private int order = 0;

    /**
     * Constructs an <code>MAssigner</code> object.
     * @param p1 the first point of the assigner
     * @param p2 the second point of the assigner
     */
    public MAssigner(MPoint p1, MPoint p2) {
        super(p1, p2);
        // Index 1 sets the arrow shape at the second end; both constructors must use the same
        // values.
        setArrowWidth(1, 0.30);
        setArrowLength(1, 0.50);
    }

    /**
     * Constructs an <code>MAssigner</code> object.
     */
    public MAssigner() {
        setArrowWidth(1, 0.30);
        setArrowLength(1, 0.50);
    }

    /**
     * copy constructor
     * @param source the assigner to copy
     */
    protected MAssigner(MAssigner source) {
        super(source);
        // The copy constructor, clone and copyProperties all copy order; a new field must be added
        // to each of the three.
        this.order = source.order;
    }

    /**
     * This method clones the MAssigner object.
     * @return MAssigner a clone of this assigner
     */
    public MAssigner clone() {
        MAssigner clone = (MAssigner) super.clone();
        clone.order = this.order;
        return clone;
    }

    /**
     * Sets the order of the assigner.
     * The original order of the assigner arrow in the molecules.
     *
     * @param i the new order of the assigner
     */
    public void setOrder(int i) {
        order = i;
    }

    /**
     * Returns the order of the assigner.
     * @return int the order of the assigner
     * @see #setOrder
     */
    public int getOrder() {
        return order;
    }

    /**
     * Returns the atoms assigned by this assigner.
     * @return MolAtom[] the assigned atoms
     */
    public MolAtom[] getAssignedAtoms() {
        ArrayList<MolAtom> list = new ArrayList<MolAtom>();
        // Only atom-set points contribute; atoms appear in point order and duplicates are kept.
        for (int i = 0; i < getPointCount(); i++) {
            MPoint p = getPoint(i);
            if (p instanceof MAtomSetPoint) {
                MolAtom[] atoms = ((MAtomSetPoint) p).getAtoms();
                Collections.addAll(list, atoms);
            }
        }
        MolAtom[] ret = new MolAtom[list.size()];
        list.toArray(ret);
        return ret;
    }

    public void copyProperties(MAssigner target) {
        super.copyProperties(target);
        target.order = order;
    }


}
