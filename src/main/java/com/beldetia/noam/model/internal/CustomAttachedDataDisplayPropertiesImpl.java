/*
 * Holds one optional attached-data position, set through a package-private setter that rejects
 * null.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.display.CustomAttachedDataDisplayProperties;

import java.util.Objects;
import java.util.Optional;

class CustomAttachedDataDisplayPropertiesImpl implements CustomAttachedDataDisplayProperties {

    private AttachedDataPosition position;

    void setAttachedDataPosition(AttachedDataPosition attachedDataPosition) {
        this.position = Objects.requireNonNull(attachedDataPosition, "Cannot set null-position for attachedData");
    }

    @Override
    public Optional<AttachedDataPosition> getAttachedDataPosition(AttachedData attachedData) {
        // The argument is not consulted, so every attached data gets the same position, or an
        // empty result if none was set.
        return Optional.ofNullable(position);
    }

}
