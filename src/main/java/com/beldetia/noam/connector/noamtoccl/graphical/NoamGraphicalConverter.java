/*
 * Public entry point for converting any NOAM graphical element to a CCL object: it hands the
 * element to a new visitor, which picks the type-specific converter, and returns that visitor's
 * result as an Optional.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MObject;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.Optional;

/**
 * Converter between NOAM {@link GraphicalElement}
 * and CCL {@link MObject}.
 */
public final class NoamGraphicalConverter
        implements Converter<GraphicalElement, Optional<MObject>> {

    private final Mediator mediator;

    public NoamGraphicalConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public Optional<MObject> convert(GraphicalElement noamGraphicalElement) {
        // A new visitor per call keeps earlier results out of this one, so an unsupported element
        // gives an empty Optional; a null element throws IllegalArgumentException.
        ConverterGraphicalElementVisitor converter =
                new ConverterGraphicalElementVisitor(mediator);
        converter.dispatchVisit(noamGraphicalElement);
        return converter.getConverted();
    }

}
