/*
 * A general group that adds an optional label and an optional MDL convention to the base group;
 * both start unset and read back as empty Optionals until their setters are called.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MdlConventionGeneral;

import java.util.Objects;
import java.util.Optional;

/**
 * Basic, out-of-the-box General group implementation.
 *
 */
final class DefaultGeneralGroup extends DefaultGroup implements GeneralGroup {
    private String label;
    private MdlConventionGeneral mdlConvention;

    DefaultGeneralGroup(String referenceId, Structure parent) {
        super(referenceId, parent);
    }

    @Override
    public Optional<String> getLabel() {
        return Optional.ofNullable(label);
    }

    @Override
    public void setLabel(String label) {
        // A null label fails with NullPointerException, so a label cannot be cleared once it is
        // set.
        Objects.requireNonNull(label, "Label must not be null");
        this.label = label;
    }

    @Override
    public Optional<MdlConventionGeneral> getMdlConvention() {
        return Optional.ofNullable(mdlConvention);
    }

    @Override
    public void setMdlConvention(MdlConventionGeneral convention) {
        // Unlike setLabel, this accepts null, which clears the convention.
        mdlConvention = convention;
    }

    @Override
    public String toString() {
        return "General " + super.toString();
    }
}
