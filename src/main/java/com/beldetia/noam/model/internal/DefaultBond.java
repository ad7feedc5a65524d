/*
 * Models a bond as two fixed endpoint atoms plus the reference id and type that DefaultBondLike
 * holds; only the type can change after construction, by writing the inherited field directly.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ModelElementVisitor;

class DefaultBond extends DefaultBondLike implements Bond {

    private final Atom start;
    private final Atom end;

    DefaultBond(String referenceId, Atom start, Atom end, BondType type) {
        super(referenceId, type);
        this.start = start;
        this.end = end;
    }

    public Atom getStart() {
        return start;
    }

    public Atom getEnd() {
        return end;
    }

    /**
     * The start atom is checked first, so if both endpoints share the id, the end atom is
     * returned; an id matching neither throws.
     */
    public Atom getOtherEndPoint(String id) {
        if (this.start.getReferenceId().equals(id))
            return this.end;
        else if (this.end.getReferenceId().equals(id))
            return this.start;
        else
            throw new IllegalArgumentException("Id belongs to none of the endpoints: " + id);
    }

    public void setType(BondType type) {
        this.type = type;
    }

    /**
     * Each endpoint is cast to DefaultAtom for its short form, symbol and id only, such as
     * "C[a1]"; any other Atom implementation here would throw ClassCastException.
     */
    public String toString() {
        return getType() + " between atom " +
                ((DefaultAtom)start).toString(false) +
                " and " +
                ((DefaultAtom)end).toString(false);
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        visitor.visit(this);
    }

}
