/*
 * Holds the state shared by bond-like builders: a bond type defaulting to SINGLE and the start and
 * end atom reference ids, with queries and edits on those ids. Subclasses read the protected
 * fields when building, so ids set or replaced here decide which atoms a built bond joins.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.BondType;

import java.util.Objects;
import java.util.Optional;

@SuppressWarnings("unchecked")
public abstract class BondLikeBuilder<T extends BondLike> extends AbstractCustomizableBuilder<BondLike> {

    public BondLikeBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    protected BondType type = BondType.SINGLE;
    protected String startAtomReferenceId, endAtomReferenceId;
    
    public void setType(BondType type) {
        this.type = type;
    }

    public BondType getType() {
        return type;
    }
    
    public void setStartAtomReferenceId(String referenceId) {
        this.startAtomReferenceId = referenceId;
    }
    
    public String getStartAtomReferenceId() {
        return startAtomReferenceId;
    }
    
    public String getEndAtomReferenceId() {
        return endAtomReferenceId;
    }
    
    /**
     * The start id must be non-null because equals is called on it first. The start end is checked
     * before the end, so for a bond whose two ends both equal id, that same id is returned.
     */
    public Optional<String> getOtherEndId(String id) {
        if(startAtomReferenceId.equals(id)) {
            return Optional.of(endAtomReferenceId);
        } else if(endAtomReferenceId.equals(id)) {
            return Optional.of(startAtomReferenceId);
        } else {
            return Optional.empty();
        }
    }
    
    /**
     * Changes only one end: if both ends equal currentId, only the start is replaced. An id found
     * on neither end throws IllegalArgumentException.
     */
    public void replaceEndId(String currentId, String newId) {
        Objects.requireNonNull(currentId, "Fixed end atom id cannot be null");
        Objects.requireNonNull(newId, "Atom id cannot be null");
        if(startAtomReferenceId.equals(currentId)) {
            this.startAtomReferenceId = newId;
        } else if(endAtomReferenceId.equals(currentId)) {
            this.endAtomReferenceId = newId;
        } else {
            throw new IllegalArgumentException("Invalid atom id: "+currentId);
        }
    }
    
    public void setEndAtomReferenceId(String referenceId) {
        this.endAtomReferenceId = referenceId;
    }

    /**
     * Throws NullPointerException when the start id is still unset.
     */
    public boolean hasAtom(String id) {
        return startAtomReferenceId.equals(id) || endAtomReferenceId.equals(id);
    }

    
}
