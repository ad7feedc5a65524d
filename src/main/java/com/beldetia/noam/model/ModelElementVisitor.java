/*
 * Declares one visit overload per kind of model element. Java picks the overload by the argument's
 * compile-time type, so a caller holding only a ModelElement cannot call the right visit directly.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.visitor.Visitor;

public interface ModelElementVisitor extends Visitor<ModelElementVisitor, ModelElement> {

    void visit(Atom atom);

    void visit(Bond bond);

    void visit(Group group);

    void visit(Molecule molecule);

    void visit(Reaction reaction);

    void visit(MarkushStructure markushStructure);

    void visit(PositionVariationBond positionVariationBond);

    void visit(ComplexCoordinateBond complexCoordinateBond);
}
