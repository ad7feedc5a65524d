/*
 * Holds element ids and, when configure runs, resolves each through the builder context's storage
 * as a graphical element and adds it to the composite as a variable border element.
 */
package com.beldetia.noam.tools.model.builders.graphical.configurators.composite;

import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.tools.model.builders.BuilderContext;

import java.util.ArrayList;
import java.util.List;

public class VariableBorderConfigurator implements CompositeConfigurator {

    /**
     * Insertion order is kept and carried over to the composite; repeated ids are not filtered
     * out.
     */
    private final List<String> variableObjects = new ArrayList<>();
    private BuilderContext builderContext;

    public VariableBorderConfigurator(BuilderContext builderContext) {
        this.builderContext = builderContext;
    }

    public void addObject(String variableObject) {
        variableObjects.add(variableObject);
    }

    @Override
    public void configure(CompositeGraphicalElement compositeElement) {
        // Ids are resolved only here, so the referenced elements need to be in storage by the time
        // configure runs.
        variableObjects.stream()
                .map(id -> builderContext.getStorage().getElement(id, GraphicalElement.class))
                .forEach(compositeElement::addVariableBorderElement);
    }
}
