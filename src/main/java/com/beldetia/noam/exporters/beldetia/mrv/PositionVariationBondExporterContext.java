package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Referenceable;

/**
 * Bond context whose start and end refer to the multicenters resolved for the start atoms and the
 * end atoms, not to single atoms.
 */
public class PositionVariationBondExporterContext extends BondLikeExporterContext<PositionVariationBond> {

    PositionVariationBondExporterContext(MrvExporterContext baseContext, PositionVariationBond bond) {
        super(baseContext, bond);
    }

    private PositionVariationBondExporterContext(
        MrvExporterContext baseContext,
        DocumentWriter writer,
        PositionVariationBond bond
    ) {
        super(baseContext, writer, bond);
    }

    @Override
    Referenceable getStart() {
        return BondLikeExportUtils.getMulticenter(
            bond,
            bond.getStartAtoms(),
            baseContext
        );
    }

    @Override
    Referenceable getEnd() {
        return BondLikeExportUtils.getMulticenter(
            bond,
            bond.getEndAtoms(),
            baseContext
        );
    }

    /**
     * Multi centers of position variation bonds are not reindexed.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    String getReindexedStart() {
        throw new UnsupportedOperationException();
    }

    /**
     * Multi centers of position variation bonds are not reindexed.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    String getReindexedEnd() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a new context for the same bond using the given writer
     *
     * @param documentWriter instance of {@link DocumentWriter}
     * @return a new position variation bond exporter context
     */
    @Override
    BondLikeExporterContext<PositionVariationBond> newInstance(DocumentWriter documentWriter) {
        return new PositionVariationBondExporterContext(this.baseContext, documentWriter, this.bond);
    }
}
