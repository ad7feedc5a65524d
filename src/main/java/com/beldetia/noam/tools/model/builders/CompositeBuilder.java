/*
 * Builds a composite graphic. It builds each added component builder in insertion order and passes
 * the results to the graphical element factory under this builder's reference id.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.CompositeGraphicalElement;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.ArrayList;
import java.util.List;

public class CompositeBuilder extends AbstractGraphicalBuilder<CompositeGraphicalElement> {

    private final List<AbstractGraphicalBuilder<? extends GraphicalElement>> components = new ArrayList<>();

    public CompositeBuilder(BuilderContext builderContext) {
        super(builderContext);
    }
    
    public void addComponent(AbstractGraphicalBuilder<? extends GraphicalElement> component) {
        components.add(component);
    }

    /**
     * Left empty without calling super, so none of the parent's validate or preBuild steps run for
     * the composite itself; each component still runs its own build.
     */
    @Override
    protected void validate() {
    }

    @Override
    protected void preBuild() {
    }

    @Override
    protected CompositeGraphicalElement buildGraphical() {
        List<GraphicalElement> objects = components.stream()
                .map(AbstractReferenceableBuilder::build)
                .map(GraphicalElement.class::cast).toList();
        return builderContext.getGraphicalElementFactory().createComposite(refId, objects);
    }
    
    

}
