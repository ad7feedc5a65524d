/*
 * Builds one MultiCenterExporterContext for a complex coordinate bond at construction. It is built
 * from the bond's start atoms, a MultiCenterId and the optional start location from display
 * properties. The three export methods then share that context to write the multicenter atoms, the
 * multicenters and the bond itself, each through its own exporter.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

class ComplexCoordinateBondExporter {
    private final ComplexCoordinateBond complexCoordinateBond;
    private final MultiCenterExporterContext context;

    /**
     * @param context               the exporter context
     * @param complexCoordinateBond the exported complexCoordinateBond
     */
    ComplexCoordinateBondExporter(MrvExporterContext context,
                                  ComplexCoordinateBond complexCoordinateBond) {
        this.complexCoordinateBond = complexCoordinateBond;
        MultiCenterId multiCenterId = new MultiCenterId(complexCoordinateBond);
        // When the bond has no display properties or no start location, null is passed to the
        // multicenter context.
        Optional<Point> startLocation = context.getCustomDisplayProperties()
                .getDisplayProperties(complexCoordinateBond)
                .flatMap(CustomBondDisplayProperties::getStartLocation);
        this.context = new MultiCenterExporterContext(
                context,
                complexCoordinateBond.getStartAtoms(),
                multiCenterId,
                startLocation.orElse(null)
        );
    }

    void exportMultiCenterAtoms() {
        new MultiCenterAtomExporter(context).export();
    }

    void exportMultiCenters() {
        new MultiCenterExporter(context).export();
    }

    void exportBond() {
        // Wraps the shared multicenter context in a bond-specific context so the generic
        // BondLikeExporter can write this bond.
        ComplexCoordinateBondExporterContext bondExporterContext = new ComplexCoordinateBondExporterContext(context, complexCoordinateBond);
        new BondLikeExporter<ComplexCoordinateBond>(bondExporterContext).export();
    }
}
