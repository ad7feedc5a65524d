package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;

/**
 * Implements the {@link Bracket} interface.
 *
 */
public class DefaultBracket extends AbstractPlainGraphicalElement implements Bracket {

    private final BracketType bracketType;
    private final BracketOrientation orientation;

    /**
     * Creates a new {@link Bracket} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param bounds the bounding rectangle of this element.
     * @param bracketType the type of the bracket.
     * @param orientation the orientation of the bracket.
     */
    DefaultBracket(String referenceId, Bounds bounds, BracketType bracketType, BracketOrientation orientation) {
        // The bounds are assigned after the super call through the protected field, which gives
        // the same result as the two-argument super constructor.
        super(referenceId);
        this.bracketType = bracketType;
        this.orientation = orientation;
        this.bounds = bounds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BracketType getBracketType() {
        return bracketType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BracketOrientation getOrientation() {
        return orientation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
