package com.beldetia.noam.model.graphical;

import java.util.List;

/**
 * Representation of an element that is composed of multiple graphical elements.
 */
public interface CompositeGraphicalElement extends GraphicalElement {

    /**
     * Gets the components of this composite element.
     *
     * @return a list with the components.
     */
    List<GraphicalElement> getComponents();

    /**
     * Adds a {@link GraphicalElement} to this element as a variable component with background.
     *
     * @param element a component with background
     */
    void addVariableBackgroundElement(GraphicalElement element);

    /**
     * Gets the components with background.
     *
     * @return a list with the variable background components
     */
    List<GraphicalElement> getVariableBackgroundElements();

    /**
     * Adds a {@link GraphicalElement} to this element as a variable component with border.
     *
     * @param element a component with border
     */
    void addVariableBorderElement(GraphicalElement element);

    /**
     * Gets the components with border.
     *
     * @return a list with the variable border components.
     */
    List<GraphicalElement> getVariableBorderElements();
}
