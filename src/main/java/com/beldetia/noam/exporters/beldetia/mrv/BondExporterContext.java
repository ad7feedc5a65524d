/*
 * Context for a plain Bond that resolves the two ends in two ways. getStart and getEnd pass each
 * atom through the ReplacerAtomFinder and feed atomRefs2. getReindexedStart and getReindexedEnd
 * use the bond's own atoms' indexes and feed property ids in the children exporter.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Referenceable;

public class BondExporterContext extends BondLikeExporterContext<Bond> {
    private final ReplacerAtomFinder finder;

    BondExporterContext(MrvExporterContext baseContext, Bond bond, ReplacerAtomFinder finder) {
        super(baseContext, bond);
        this.finder = finder;
    }

    /**
     * Used only by newInstance, to carry the same base context, bond and finder to a different
     * writer.
     */
    private BondExporterContext(MrvExporterContext baseContext, DocumentWriter writer, Bond bond, ReplacerAtomFinder finder) {
        super(baseContext, writer, bond);
        this.finder = finder;
    }

    @Override
    Referenceable getStart() {
        // May return a different Referenceable than the bond's own start atom, so atomRefs2 can
        // point at the replacer.
        return finder.findReplacer(bond.getStart());
    }

    @Override
    Referenceable getEnd() {
        return finder.findReplacer(bond.getEnd());
    }

    @Override
    String getReindexedStart() {
        return getAtomIndex(bond.getStart().getReferenceId());
    }

    @Override
    String getReindexedEnd() {
        return getAtomIndex(bond.getEnd().getReferenceId());
    }

    @Override
    BondLikeExporterContext<Bond> newInstance(DocumentWriter documentWriter) {
        return new BondExporterContext(baseContext, documentWriter, bond, finder);
    }
}
