/*
 * Base for the Mrv exporters that turns R labels into numeric indexes and writes double attributes
 * with four decimals.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.exporters.XmlExporterSupport;
import com.beldetia.noam.exporters.writers.DocumentWriter;

import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class MrvExporterSupport extends XmlExporterSupport implements Exporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MrvExporterSupport.class);

    MrvExporterSupport(DocumentWriter writer) {
        super(writer);
    }

    String getRIndex(String rRef) {
        // Pattern.matches needs the whole label to match, so "R12" gives "12" while "Rx" or "r1"
        // log a warning and give "0".
        if (!Pattern.matches("R\\d+$", rRef)) {
            LOGGER.warn("Given label of the name of the R definition / R atom ({}) does not follow R definition / R atom reference pattern (R followed by a number). Falling back to reference value '0'", rRef);
            return "0";
        }
        return rRef.substring(1);
    }

    @Override
    protected void appendAttributeWithSpace(String name, double value) {
        // Locale.US keeps a dot as the decimal mark, so 1.23456 is written as "1.2346".
        this.appendAttributeWithSpace(name, String.format(Locale.US, "%.4f", value));
    }
}
