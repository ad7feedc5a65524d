/*
 * Builds a bracket graphic through the context's graphical element factory from its bounds, a
 * bracket type and an orientation. The type defaults to SQUARE and the orientation to DOUBLE.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.Bracket;

public class BracketBuilder extends AbstractGraphicalBuilder<Bracket> {

    protected Bracket.BracketOrientation orientation = Bracket.BracketOrientation.DOUBLE;
    private Bracket.BracketType type = Bracket.BracketType.SQUARE;

    public BracketBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setOrientation(Bracket.BracketOrientation orientation) {
        this.orientation = orientation;
    }

    public void setType(Bracket.BracketType type) {
        this.type = type;
    }

    @Override
    protected void preBuild() {
        super.preBuild();
        // Checked after the parent preBuild, so bounds set during that step count; without bounds
        // the build stops with IllegalStateException naming the concrete class.
        if (bounds == null) {
            throw new IllegalStateException("Can not build GraphicalElement: bounds were not provided. [" + this.getClass().getSimpleName() + "]");
        }
    }

    @Override
    final protected Bracket buildGraphical() {
        return builderContext.getGraphicalElementFactory().createBracket(refId, bounds, type, orientation);
    }

}
