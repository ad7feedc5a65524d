package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;

import java.util.Optional;

/**
 * Implements the {@link Arrow} interface.
 *
 */
public class DefaultArrow extends AbstractPlainGraphicalElement implements Arrow {

    private final ArrowEnding head;
    private final ArrowEnding tail;
    private final ArrowType arrowType;

    private ArcParams arcParams;

    /**
     * Creates a new {@link Arrow} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param head the head of the arrow.
     * @param tail the tail of the arrow.
     * @param arrowType the type of the arrow.
     */
    DefaultArrow(String referenceId, ArrowEnding head, ArrowEnding tail, ArrowType arrowType) {
        // Head, tail and type are not checked for null, and no bounds are set here.
        super(referenceId);
        this.head = head;
        this.tail = tail;
        this.arrowType = arrowType;
    }

    /**
     * {@inheritDoc}
     */
    public ArrowEnding getHead() {
        return head;
    }

    /**
     * {@inheritDoc}
     */
    public ArrowEnding getTail() {
        return tail;
    }

    /**
     * {@inheritDoc}
     */
    public ArrowType getArrowType() {
        return arrowType;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setArcParams(ArcParams params) {
        arcParams = params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<ArcParams> getArcParams() {
        return Optional.ofNullable(arcParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
