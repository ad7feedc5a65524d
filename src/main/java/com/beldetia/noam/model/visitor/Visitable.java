package com.beldetia.noam.model.visitor;

/**
 * Abstract Visitable interface, which describes a visitable object.
 * The visitable element can be visited by any of the visitors of the specified visitor type.
 *
 * @param <V> the specified visitor type
 * @param <T> the specified visitable element type
 */
public interface Visitable<V extends Visitor<V, T>, T extends Visitable<V, T>> {

    /**
     * This method has the responsibility to expose the specific element state
     * The method has a generic signature such that both visitor and element can be sub classes.
     *
     * @param visitor the visitor to visit this element.
     */
    void accept(V visitor);
}
