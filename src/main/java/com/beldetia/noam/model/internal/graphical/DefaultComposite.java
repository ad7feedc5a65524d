/*
 * Groups a non-empty list of graphical elements under one reference id and lets callers mark
 * members as having a variable background or border. The constructor copies the components, and
 * each getter returns a fresh copy, so callers cannot change the stored lists through what they
 * receive. The marking methods check membership against the stored components, which keeps both
 * marked lists made of components only.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link CompositeGraphicalElement}.
 *
 */
class DefaultComposite implements CompositeGraphicalElement {

    private final String referenceId;
    private final List<GraphicalElement> components;

    /**
     * Both start empty and grow only through the add methods below.
     */
    private final List<GraphicalElement> variableBackgroundElements = new ArrayList<>();
    private final List<GraphicalElement> variableBorderElements = new ArrayList<>();

    public DefaultComposite(String referenceId, List<GraphicalElement> components) {
        if (referenceId == null) {
            throw new IllegalArgumentException("'referenceId' cannot be null for 'CompositeGraphicalElement'.");
        }
        if (null == components || components.isEmpty()) {
            throw new IllegalArgumentException("'components' cannot be null or empty.");
        }
        this.referenceId = referenceId;
        // Copied so that later changes to the caller's list do not affect the membership checks.
        this.components = new ArrayList<>(components);
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public List<GraphicalElement> getComponents() {
        return new ArrayList<>(components);
    }

    @Override
    public void addVariableBackgroundElement(GraphicalElement graphicalElement) {
        // Membership is tested with equals through contains, and the list allows duplicates, so
        // marking the same element twice adds it twice.
        if (!components.contains(graphicalElement)) {
            throw new IllegalArgumentException("'graphicalElement' must be in the components.");
        }
        variableBackgroundElements.add(graphicalElement);
    }

    @Override
    public List<GraphicalElement> getVariableBackgroundElements() {
        return new ArrayList<>(variableBackgroundElements);
    }

    @Override
    public void addVariableBorderElement(GraphicalElement graphicalElement) {
        // The same membership rule applies to border marking; an element may be in both marked
        // lists.
        if (!components.contains(graphicalElement)) {
            throw new IllegalArgumentException("'graphicalElement' must be in the components.");
        }
        variableBorderElements.add(graphicalElement);
    }

    @Override
    public List<GraphicalElement> getVariableBorderElements() {
        return new ArrayList<>(variableBorderElements);
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
