package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.PlusSign;

/**
 * Implements the interface {@link PlusSign}.
 *
 */
class DefaultPlusSign extends AbstractPlainGraphicalElement implements PlusSign {

    /**
     * Creates a new {@link PlusSign} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param bounds the bounds of the plus sign.
     */
    DefaultPlusSign(String referenceId, Bounds bounds) {
        // Adds no state of its own; all behaviour comes from the base class and the visitor.
        super(referenceId, bounds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
