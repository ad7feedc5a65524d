/*
 * Shared base for the NOAM-to-CCL graphical converters: convert runs the subclass hook doConvert
 * and, when that returns an object, copies the element's extra properties from the mediator's NOAM
 * document onto it. The package-private helpers copy an optional line color, fill color and line
 * thickness onto the CCL object, and each leaves the target untouched when the source value is
 * absent. Subclasses call these helpers from inside doConvert, so extra properties are always
 * written after the shape and its styling are built.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.connector.noamtoccl.NoamPointToAngstromConverter;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.WithFill;

import java.util.Optional;

/**
 * Base class to convert between NOAM {@link GraphicalElement}
 * and CCL {@link MObject}.
 *
 * @param <S> source object type
 * @param <D> destination object type
 */
abstract class AbstractNoamGraphicalConverter<
        S extends GraphicalElement, D extends MObject>
        implements Converter<S, D> {

    /**
     * Gives access to the NOAM document whose extra properties are copied onto every converted
     * object.
     */
    private final Mediator mediator;

    AbstractNoamGraphicalConverter(Mediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public D convert(S noamGraphicalElement) {
        D converted = doConvert(noamGraphicalElement);
        // A null from doConvert means the element could not be represented; it is returned as is,
        // and no extra properties are looked up.
        if (converted != null) {
            convertProperties(noamGraphicalElement, converted);
        }
        return converted;
    }

    /**
     * Returns the CCL object, or null when the element cannot be converted.
     */
    protected abstract D doConvert(S noamGraphicalElement);

    void setLineColor(
            PlainGraphicalElement noamElement,
            MObject cclObject) {
        noamElement.getLineColor()
                .map(NoamConverterUtil::toAwtColor)
                .ifPresent(cclObject::setLineColor);
    }

    void setFillColor(
            WithFill noamElement,
            MObject cclObject) {
        noamElement.getFillColor()
                .map(NoamConverterUtil::toAwtColor)
                .ifPresent(cclObject::setBackground);
    }

    /**
     * Only the thickness is copied, passed through NoamPointToAngstromConverter; with no thickness
     * the polyline keeps its current value.
     */
    void setPolyLineProperties(
            PlainGraphicalElement source,
            MPolyline destination) {
        Optional<Double> lineThickness = source.getLineThickness();
        NoamPointToAngstromConverter lineWidthConverter =
                new NoamPointToAngstromConverter();
        lineThickness.map(lineWidthConverter::convert)
                .ifPresent(destination::setThickness);
    }

    private void convertProperties(
            GraphicalElement graphicalElement,
            MObject mObject) {
        // Extra properties are looked up per element in the mediator's current NOAM document, and
        // the result is iterated directly, so it must not be null.
        ExtraProperties properties = mediator.getNoamDocument()
                .getExtraProperties(graphicalElement);
        // Every entry is copied under its own key onto the CCL object.
        properties.entrySet().forEach(
                entry -> mObject.putProperty(entry.getKey(), entry.getValue()));
    }

}
