/*
 * Base for CDXML element exporters: it binds each exporter to the shared context and its writer,
 * and turns model points into CDXML coordinate text. A location translator is chosen once, at
 * construction, from the context's parameters and location shift. It is passed to
 * CdxmlFormatSpecifics, which inverts the coordinates, and the point helpers then round and trim
 * them before appending them as attributes.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.exporters.XmlExporterSupport;
import com.beldetia.noam.exporters.cambridgesoft.cdxml.internal.CdxmlFormatSpecifics;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

abstract class CdxmlExporterSupport extends XmlExporterSupport implements Exporter {

    protected final CdxmlExporterContext context;
    private final CdxmlFormatSpecifics cdxmlFormatSpecifics;

    CdxmlExporterSupport(CdxmlExporterContext context) {
        super(context.getWriter());
        this.context = Objects.requireNonNull(context);
        // The translator is fixed here, so a location shift set on the context after this exporter
        // is built does not move its output.
        LocationTranslator locationConverter = getLocationTranslator(context);
        cdxmlFormatSpecifics = new CdxmlFormatSpecifics(locationConverter);
    }

    void appendLocationAttributeWithSpace(Point location) {
        appendAttributeWithSpace("p", get2DPointWithSpace(location));
    }

    void appendBoundingBox(List<Point> locations) {
        // A bounding box takes exactly two corner points, written as four numbers in the form "x1
        // y1 x2 y2".
        assert 2 == locations.size();
        String pointStr = locations.stream()
                .map(this::get2DPointWithSpace)
                .collect(Collectors.joining(" "));
        appendAttributeWithSpace("BoundingBox", pointStr);
    }

    protected String get2DPointWithSpace(Point location) {
        String x = formatCoordinate(cdxmlFormatSpecifics.getInvertedXCoordinate(location));
        String y = formatCoordinate(cdxmlFormatSpecifics.getInvertedYCoordinate(location));
        // Formatting to two decimals and then trimming turns 12.0 into "12.00" and then "12",
        // while 12.5 stays "12.50".
        x = trimZeros(x);
        y = trimZeros(y);
        return x + " " + y;
    }

    protected String get3DPointWithSpace(Point location) {
        String z = formatCoordinate(cdxmlFormatSpecifics.getInvertedZCoordinate(location));
        z = trimZeros(z);
        return get2DPointWithSpace(location) + " " + z;
    }

    /**
     * Only the first two digits after the decimal mark are required to save
     * as.
     */
    private String formatCoordinate(double coordinate) {
        // Locale.US keeps a dot as the decimal mark whatever the default locale is, so the
        // attribute text does not depend on the machine.
        return String.format(Locale.US, "%.2f", coordinate);
    }

    private String trimZeros(String value) {
        if (value.endsWith(".00")) {
            return value.substring(0, value.length() - 3);
        } else return value;
    }

    /**
     * Returns the actual export context.
     */
    CdxmlExporterContext getContext() {
        return context;
    }

    /**
     * Constructs a {@link LocationTranslator} based on the parameters the
     * context contains.
     * By default, it uses {@link CdxmlTranslator}, that introduces a
     * 10.0, 10.0 pixel offset to the input layout.
     */
    private static LocationTranslator getLocationTranslator(CdxmlExporterContext context) {
        boolean disableTranslation = context.getParameters().contains(CdxmlParameter.DISABLE_TRANSLATION);
        // DISABLE_TRANSLATION gives an IdentityTranslator; otherwise CdxmlTranslator derives an
        // offset from the collected model locations. A location shift other than the origin wraps
        // either one in a ShiftedTranslator.
        LocationTranslator translator = disableTranslation
                ? new IdentityTranslator() : new CdxmlTranslator(context.getModelCollector());
        return Point.ORIGO.equals(context.getLocationShift())
                ? translator : new ShiftedTranslator(translator, context.getLocationShift());
    }

    protected void appendZIndex(Referenceable referenceable) {
        DisplayProperties properties = getContext().getDocument().getDisplayProperties();
        if (properties != null) {
            try {
                // The Z attribute is left out when the document has no display properties, when
                // the lookup throws, or when the index is zero or below.
                int index = properties.getZOrderDisplayProperties().get(referenceable);
                if (0 < index) {
                    appendAttributeWithSpace("Z", index);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
