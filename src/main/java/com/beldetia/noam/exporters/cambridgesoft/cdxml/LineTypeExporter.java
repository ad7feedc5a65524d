/*
 * Writes a LineType attribute for a line style. Dashed lines get "Dashed", solid lines get no
 * attribute, and any other style is logged and handled as solid.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.graphical.LineStyle;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineTypeExporter extends CdxmlExporterSupport implements Exporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(LineTypeExporter.class);

    private final LineStyle lineStyle;

    LineTypeExporter(LineStyle lineStyle, CdxmlExporterContext context) {
        super(context);
        // The null check runs at construction, so a missing style fails before anything is
        // written.
        if (lineStyle == null) {
            throw new IllegalArgumentException("lineStyle cannot be null");
        }
        this.lineStyle = lineStyle;
    }

    @Override
    public void export() {
        appendLineType();
    }

    private void appendLineType() {
        getLineType(lineStyle).ifPresent(lineType -> appendAttributeWithSpace("LineType", lineType));
    }

    private Optional<String> getLineType(LineStyle lineStyle) {
        return switch (lineStyle) {
            // Solid writes no attribute at all.
            case SOLID -> Optional.empty();
            case DASHED -> Optional.of("Dashed");
            // Any style other than SOLID or DASHED falls through to here, logs a warning, and
            // writes nothing.
            default -> {
                LOGGER.warn("No line type for style \"{}\". Treating line as solid.", lineStyle.name());
                yield Optional.empty();
            }
        };
    }
}
