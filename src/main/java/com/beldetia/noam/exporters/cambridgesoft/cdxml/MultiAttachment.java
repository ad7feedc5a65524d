/*
 * Wraps a complex coordinate bond so that its set of start atoms can be written as a single node
 * with its own reference id.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Referenceable;

import java.util.stream.Collectors;

class MultiAttachment implements Referenceable {

    private final ComplexCoordinateBond bond;
    private final String referenceId;

    /**
     * The id joins the start atoms' reference ids with underscores. For example, atoms "a1" and
     * "a2" give "multi_attachment_a1_a2", and with no start atoms it is "multi_attachment_".
     */
    MultiAttachment(final ComplexCoordinateBond bond) {
        this.bond = bond;
        final String startIds = bond.getStartAtoms().stream().map(Referenceable::getReferenceId)
                .collect(Collectors.joining("_"));
        referenceId = "multi_attachment_" + startIds;
    }

    ComplexCoordinateBond getBond() {
        return bond;
    }

    @Override
    public String getReferenceId() {
        return referenceId;
    }
}
