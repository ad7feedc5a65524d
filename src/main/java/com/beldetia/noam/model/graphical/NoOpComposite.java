/*
 * Inert composite element with an empty reference id, no components, and empty background and
 * border element lists. Its add methods discard the element passed in, so those lists stay empty
 * no matter how often they are called.
 */
package com.beldetia.noam.model.graphical;

import java.util.Collections;
import java.util.List;

public class NoOpComposite implements CompositeGraphicalElement {

    @Override
    public String getReferenceId() {
        return "";
    }

    @Override
    public List<GraphicalElement> getComponents() {
        return Collections.emptyList();
    }

    /**
     * Discards the element, so getVariableBackgroundElements stays empty.
     */
    @Override
    public void addVariableBackgroundElement(GraphicalElement graphicalElement) {

    }

    @Override
    public List<GraphicalElement> getVariableBackgroundElements() {
        return Collections.emptyList();
    }

    @Override
    public void addVariableBorderElement(GraphicalElement graphicalElement) {

    }

    @Override
    public List<GraphicalElement> getVariableBorderElements() {
        return Collections.emptyList();
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
