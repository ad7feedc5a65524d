package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.tools.model.builders.AbstractGraphicalBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * Builds a symbol graphic from its bounds; the symbol type decides the element made. Only the
 * plus sign has an element in the model.
 */
class SymbolBuilder<T extends GraphicalElement> extends AbstractGraphicalBuilder<T> {

    private static final String PLUS = "Plus";

    private String type;

    SymbolBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    void setType(String type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T buildGraphical() {
        if (PLUS.equals(type)) {
            return (T) builderContext.getGraphicalElementFactory().createPlusSign(refId, bounds);
        }
        throw new IllegalStateException("Unsupported symbol type: " + type);
    }
}
