/*
 * Exports a general group as a bracketed group, using the shared group export behaviour without
 * change.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.groups.GeneralGroup;

class GeneralGroupExporter extends GroupExporter<GeneralGroup> {

    GeneralGroupExporter(GeneralGroup group, CdxmlExporterContext context) {
        super(group, context);
    }
}
