/*
 * Stub bracket that ignores its inputs, always reports a round bracket with double orientation,
 * and passes itself to the visitor.
 */
package com.beldetia.noam.model.graphical;

public class NoOpBracket extends AbstractNoOpPlainGraphicalElement implements Bracket {

    @Override
    public BracketType getBracketType() {
        return BracketType.ROUND;
    }

    @Override
    public BracketOrientation getOrientation() {
        return BracketOrientation.DOUBLE;
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
