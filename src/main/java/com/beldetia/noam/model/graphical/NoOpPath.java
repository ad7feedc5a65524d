/*
 * Stub path with no points that never reports smoothing. setSmoothened ignores its argument, so
 * isSmoothened stays false, and NoOpPolygon inherits this behaviour.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Point;

import java.util.Collections;
import java.util.List;

public class NoOpPath extends AbstractNoOpPlainGraphicalElement implements Path {

    @Override
    public List<Point> getPoints() {
        return Collections.emptyList();
    }

    @Override
    public boolean isSmoothened() {
        return false;
    }

    @Override
    public void setSmoothened(boolean smoothened) {

    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
