/*
 * Builds a plus sign from the reference id and bounds alone, through the context's graphical
 * element factory.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.PlusSign;

public class PlusSignBuilder extends AbstractGraphicalBuilder<PlusSign> {

    public PlusSignBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    @Override
    protected final PlusSign buildGraphical() {
        return super.builderContext.getGraphicalElementFactory().createPlusSign(this.refId, this.bounds);
    }

}
