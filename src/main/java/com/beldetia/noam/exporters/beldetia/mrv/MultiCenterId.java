/*
 * Holds the id of a multi center: a complex coordinate bond's own reference id, or for a position
 * variation bond the reference id of the multicenter BondLikeExportUtils picks for the given atom
 * side.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.PositionVariationBond;

import java.util.Collection;

class MultiCenterId {

    private final String id;

    MultiCenterId(ComplexCoordinateBond complexCoordinateBond) {
        this.id = complexCoordinateBond.getReferenceId();
    }

    MultiCenterId(
        PositionVariationBond positionVariationBond,
        Collection<Atom> atoms,
        MrvExporterContext context
    ) {
        this.id = BondLikeExportUtils.getMulticenter(positionVariationBond, atoms, context).getReferenceId();
    }

    String getId() {
        return id;
    }

}
