/*
 * Joins the two roles every model element has: it can be visited by a ModelElementVisitor, and it
 * has a reference id.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.visitor.Visitable;

public interface ModelElement extends Visitable<ModelElementVisitor, ModelElement>, Referenceable {
}
