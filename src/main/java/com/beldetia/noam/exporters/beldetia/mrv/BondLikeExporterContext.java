/*
 * Base context for exporting one bond-like element. It is a MrvExporterContext built from a base
 * context, keeps that base and the bond, and adds color-sequence and extra-property lookups.
 * Resolving the ends, and producing a copy bound to another writer, are left to subclasses;
 * BondLikeExporter and BondLikeChildrenExporter read all of these.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.extra.ExtraProperties;

import java.util.Optional;

abstract class BondLikeExporterContext<T extends BondLike> extends MrvExporterContext {
    protected final MrvExporterContext baseContext;
    protected T bond;

    BondLikeExporterContext(MrvExporterContext baseContext, T bond) {
        super(baseContext);
        this.baseContext = baseContext;
        this.bond = bond;
    }

    protected BondLikeExporterContext(MrvExporterContext baseContext, DocumentWriter writer, T bond) {
        super(baseContext);
        this.baseContext = baseContext;
        this.bond = bond;
        // Replaces the writer taken from the base context, so output goes to the given writer,
        // such as the children writer.
        this.writer = writer;
    }

    public T getBond() {
        return bond;
    }

    Optional<Integer> getSequenceNumber(T bond) {
        // The bond's custom color is looked up in bondColorSequence; there is no number when the
        // bond has no display properties or no color.
        return customDisplayProperties
                .getDisplayProperties(bond)
                .flatMap(CustomBondDisplayProperties::getBondColor)
                .map(bondColorSequence::get);
    }

    boolean hasBondExtraProperties() {
        return !getBondExtraProperties().isEmpty();
    }

    ExtraProperties getBondExtraProperties() {
        // Extra properties are read from the document for this bond, on each call.
        return getDocument().getExtraProperties(bond);
    }

    /**
     * Used for atomRefs2; the reindexed variants below are used to build property ids.
     */
    abstract Referenceable getStart();

    abstract Referenceable getEnd();

    abstract String getReindexedStart();

    abstract String getReindexedEnd();

    @Override
    abstract BondLikeExporterContext<T> newInstance(DocumentWriter documentWriter);
}
