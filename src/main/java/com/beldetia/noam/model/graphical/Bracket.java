package com.beldetia.noam.model.graphical;

/**
 * Representation of a bracket. A bracket can be square, round, chevrons or braces.
 */
public interface Bracket extends PlainGraphicalElement {

    enum BracketType {
        SQUARE,
        ROUND,
        CHEVRONS,
        BRACES
    }

    enum BracketOrientation {
        SINGLE,
        DOUBLE
    }

    /**
     * Gets the {@link BracketType}
     *
     * @return the type of the bracket
     */
    BracketType getBracketType();

    /**
     * Gets the {@link BracketOrientation} of this bracket: single or double.
     *
     * @return the orientation of the bracket
     */
    BracketOrientation getOrientation();
}
