/*
 * Represents a directed electron movement between two referenceable model objects, with a fixed
 * reference id, source, target and flow type. An optional custom arrow shape can be attached
 * afterwards; without one, getCustomArrow returns empty.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.model.geom.ArcParams;

import java.util.Optional;

final class DefaultElectronFlow implements ElectronFlow {

    private final String referenceId;
    /**
     * Typed as Referenceable rather than a specific model class, so either end can be any object
     * with a reference id.
     */
    private final Referenceable source;
    private final Referenceable target;
    private final ElectronFlowType type;
    private ArcParams customArrow;

    public DefaultElectronFlow(final String referenceId, final Referenceable source, final Referenceable target, final ElectronFlowType type) {
        this.referenceId = referenceId;
        this.source = source;
        this.target = target;
        this.type = type;
    }

    @Override
    public String getReferenceId() {
        return this.referenceId;
    }

    @Override
    public Referenceable getSource() {
        return this.source;
    }

    @Override
    public Referenceable getTarget() {
        return this.target;
    }

    @Override
    public ElectronFlowType getType() {
        return this.type;
    }

    @Override
    public void setCustomArrow(ArcParams arrowDefinition) {
        // Rejecting null means that once a custom arrow is set, it can be replaced but never
        // cleared.
        if (null == arrowDefinition) {
            throw new IllegalArgumentException("The custom arrow cannot be null.");
        }
        this.customArrow = arrowDefinition;
    }

    @Override
    public Optional<ArcParams> getCustomArrow() {
        return Optional.ofNullable(this.customArrow);
    }
}
