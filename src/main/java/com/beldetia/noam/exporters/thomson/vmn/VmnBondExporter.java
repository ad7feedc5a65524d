/*
 * Writes one bond record as three values in fixed order: neighbour index, VMN bond type, then
 * stereo code, all taken from BondData.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import com.beldetia.noam.exporters.writers.DocumentWriter;

final class VmnBondExporter {

    private BondData bondData;

    VmnBondExporter(final BondData bondData) {
        this.bondData = bondData;
    }

    void write(final DocumentWriter writer) {
        writer.append(bondData.getOtherIndex());
        writer.append(bondData.getVmnBondType());
        writer.append(bondData.getStereoChemistry());
    }

}
