package com.beldetia.noam.model.visitor;

/**
 * An abstract visitor interface, which facilitates the applications of visitor pattern.
 * The visitor interface has a generic signature such that both visitor and element can be sub classes.
 *
 * @param <V> the specified visitor instance type
 * @param <T> the specified visitable instance type
 */
public interface Visitor<V extends Visitor<V, T>, T extends Visitable<V, T>> {

    /**
     * The visitor's visit method, which dispatches the visit call to the proper type's method.
     * This means the types of visitors and visitable objects need to be finite and complete.
     *
     * @param visitable the visitable element to visit
     */
    void dispatchVisit(T visitable);
}
