/*
 * Base for builders of graphical elements. Bounds are collected directly or derived from collected
 * points before building. The build then creates the element through the subclass, applies the
 * configurators, attaches the extra properties and stores the result in the context's storage, in
 * that order.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGraphicalBuilder<T extends GraphicalElement> extends AbstractReferenceableBuilder<T> {

    protected Bounds bounds;
    protected List<PointBuilder> points = new ArrayList<>();

    public AbstractGraphicalBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public void setBounds(Point topLeft, Point bottomRight) {
        this.bounds = new Bounds(topLeft, bottomRight);
    }

    public void addPoint(PointBuilder point) {
        points.add(point);
    }

    @Override
    protected void preBuild() {
        // Explicit bounds win. Points are used only when there are exactly four or exactly two,
        // and any other count leaves bounds null.
        if (bounds == null) {
            if (points.size() == 4) {
                bounds = new Bounds(points.get(0).build(), points.get(1).build(), points.get(2).build(), points.get(3).build());
            } else if(points.size() == 2) {
                bounds = new Bounds(points.get(0).build(), points.get(1).build());
            }
        }
    }

    @Override
    final T doBuild() {
        // Assigning result here makes a second build() call fail in validate.
        result = buildGraphical();

        configurators.forEach(x -> x.configure(result));
        appendExtraProperties(result);

        // Stored last, after configurators and extra properties have been applied.
        builderContext.getStorage().storeElement(result);
        return result;
    }

    protected abstract T buildGraphical();
}
