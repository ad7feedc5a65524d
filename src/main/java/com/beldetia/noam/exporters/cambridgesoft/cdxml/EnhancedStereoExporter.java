package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.EnhancedStereo;

/**
 * Writes the enhanced stereo type of an atom and, when it has one, its group number.
 */
class EnhancedStereoExporter extends CdxmlExporterSupport implements Exporter {

    private final EnhancedStereo enhancedStereo;

    EnhancedStereoExporter(EnhancedStereo enhancedStereo, CdxmlExporterContext context) {
        super(context);
        this.enhancedStereo = enhancedStereo;
    }

    @Override
    public void export() {
        String type = switch (enhancedStereo.getType()) {
            case ABSOLUTE -> "Absolute";
            case AND -> "And";
            case OR -> "Or";
        };
        appendAttributeWithSpace("EnhancedStereoType", type);
        enhancedStereo.getGroupingId()
                .ifPresent(groupNum -> appendAttributeWithSpace("EnhancedStereoGroupNum", groupNum.intValue()));
    }
}
