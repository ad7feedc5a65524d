/*
 * Declares one visit overload per graphical element type. An element's accept can call
 * visitor.visit(this), and Java's compile-time overload resolution then picks the most specific
 * overload for that element's interface.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.visitor.Visitor;

/**
 * Visitor pattern used for visiting {@link GraphicalElement} objects.
 */
public interface GraphicalElementVisitor extends Visitor<GraphicalElementVisitor, GraphicalElement> {

     void visit(Arc arc);

     void visit(Arrow arrow);
     
     void visit(Bracket bracket);
     
     void visit(Ellipse ellipse);

     void visit(Polygon polygon);

     void visit(Path path);

     void visit(Rectangle rectangle);

     void visit(RoundedRectangle roundedRectangle);

     void visit(TextBox textBox);

     /**
      * Images are split by concrete kind here, with no overload for the shared Image parent.
      */
     void visit(Base64EncodedImage image);

     void visit(UrlBasedImage image);

     void visit(PlusSign plusSign);
     
     void visit(SvgPath svgPath);
     
     void visit(CompositeGraphicalElement composite);

}
