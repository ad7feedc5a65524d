/*
 * Exports a position variation bond through three separate calls: the two multi center atoms, the
 * two multicenter groups, and the bond joining them. Each end gets its own
 * MultiCenterExporterContext holding that side's atoms, its multi center id and an optional custom
 * location from the bond's display properties. These contexts are built anew on each call rather
 * than cached.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

class PositionVariationBondExporter {

    private final PositionVariationBond positionVariationBond;
    private final MrvExporterContext context;

    PositionVariationBondExporter(MrvExporterContext context, PositionVariationBond positionVariationBond) {
        this.positionVariationBond = positionVariationBond;
        this.context = context;
    }

    /**
     * Exports the two multi center atoms at the two ends of the bond
     */
    void exportMultiCenterAtoms() {
        // Each end writes an atom only when it has two or more atoms, so an end with a single atom
        // adds nothing here.
        new MultiCenterAtomExporter(getPosVarStartAtomsMultiCenterExporter()).export();
        new MultiCenterAtomExporter(getPosVarEndAtomsMultiCenterExporter()).export();
    }

    /**
     * Exports the multi center groups at the two ends of the bond
     */
    void exportMultiCenters() {
        new MultiCenterExporter(getPosVarStartAtomsMultiCenterExporter()).export();
        new MultiCenterExporter(getPosVarEndAtomsMultiCenterExporter()).export();
    }

    void exportBond() {
        PositionVariationBondExporterContext posVarBondContext =
                new PositionVariationBondExporterContext(this.context, positionVariationBond);
        // The bond is written through BondLikeExporter with a context whose start and end resolve
        // to the multicenters of each atom side.
        new BondLikeExporter<>(posVarBondContext).export();
    }

    private MultiCenterExporterContext getPosVarStartAtomsMultiCenterExporter() {
        final MultiCenterId multiCenterId = new MultiCenterId(positionVariationBond, positionVariationBond.getStartAtoms(), context);

        // With no custom display properties or no start location the context gets null, and
        // MultiCenterAtom then averages the start atoms' positions.
        final Optional<Point> startLocation = context.getCustomDisplayProperties()
            .getDisplayProperties(positionVariationBond)
            .flatMap(CustomBondDisplayProperties::getStartLocation);

        return new MultiCenterExporterContext(
            context,
            positionVariationBond.getStartAtoms(),
            multiCenterId,
            startLocation.orElse(null)
        );
    }

    private MultiCenterExporterContext getPosVarEndAtomsMultiCenterExporter() {
        // Mirrors the start side with the end atoms and the end location.
        final MultiCenterId multiCenterId = new MultiCenterId(positionVariationBond, positionVariationBond.getEndAtoms(), context);

        final Optional<Point> endLocation = context.getCustomDisplayProperties()
            .getDisplayProperties(positionVariationBond)
            .flatMap(CustomBondDisplayProperties::getEndLocation);

        return new MultiCenterExporterContext(
            context,
            positionVariationBond.getEndAtoms(),
            multiCenterId,
            endLocation.orElse(null)
        );
    }

}
