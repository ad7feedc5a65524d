/*
 * Adapts a ComplexCoordinateBond to the bond-like export context, using the bond itself as the
 * start reference and its end atom as the end. newInstance rebinds the same bond and base context
 * to another writer.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Referenceable;

class ComplexCoordinateBondExporterContext extends BondLikeExporterContext<ComplexCoordinateBond> {

    /**
     * Constructor of BondContext.
     *
     * @param baseContext base context which provides indent level, well-formedness scope
     *                    and used exporter context
     * @param bond        Bond to export.
     */
    ComplexCoordinateBondExporterContext(MrvExporterContext baseContext, ComplexCoordinateBond bond) {
        super(baseContext, bond);
    }

    private ComplexCoordinateBondExporterContext(MrvExporterContext baseContext, DocumentWriter writer,
                                                 ComplexCoordinateBond bond) {
        super(baseContext, writer, bond);
    }

    @Override
    Referenceable getStart() {
        // The start is the bond object itself rather than an atom.
        return bond;
    }

    @Override
    Referenceable getEnd() {
        return bond.getEndAtom();
    }

    @Override
    String getReindexedStart() {
        // Throws on every call, so reindexed endpoints are not available for this bond kind; only
        // the Referenceable getters can be used.
        throw new UnsupportedOperationException();
    }

    @Override
    String getReindexedEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    BondLikeExporterContext<ComplexCoordinateBond> newInstance(DocumentWriter documentWriter) {
        return new ComplexCoordinateBondExporterContext(baseContext, documentWriter, bond);
    }
}
