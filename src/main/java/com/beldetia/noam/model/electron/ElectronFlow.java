/*
 * A referenceable electron flow from a source to a target, typed single or double, with optional
 * custom arc parameters for its arrow.
 */
package com.beldetia.noam.model.electron;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.geom.ArcParams;

import java.util.Optional;

public interface ElectronFlow extends Referenceable {

    Referenceable getSource();

    Referenceable getTarget();

    ElectronFlowType getType();

    void setCustomArrow(ArcParams arrow);

    Optional<ArcParams> getCustomArrow();

}
