package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.visitor.Visitable;

/**
 * Representation of a 2D object that can be drawn on the 2D drawing canvas.
 */
public interface GraphicalElement extends Visitable<GraphicalElementVisitor, GraphicalElement>, Referenceable {
    
}
