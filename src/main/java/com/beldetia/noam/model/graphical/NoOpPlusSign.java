/*
 * Stub plus sign that only adds the visitor hook to its base class.
 */
package com.beldetia.noam.model.graphical;

public class NoOpPlusSign extends AbstractNoOpPlainGraphicalElement implements PlusSign {

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
