/*
 * Builds an enhanced stereo descriptor from a type and an optional group id; without a type,
 * build() returns empty.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Optional;

class EnhancedStereoBuilder implements Builder<EnhancedStereo> {
    private EnhancedStereoType type;
    private Integer id;

    Optional<EnhancedStereo> build() {
        if (null == type) return java.util.Optional.empty();

        EnhancedStereo enhancedStereo = new EnhancedStereo(type);
        // The grouping id is applied only if setGroupId was called, so an unset id leaves the
        // descriptor's default in place.
        if (null != id) enhancedStereo.setGroupingId(id);
        return java.util.Optional.of(enhancedStereo);
    }

    void setType(EnhancedStereoType type) {
        this.type = type;
    }

    void setGroupId(int id) {
        this.id = id;
    }
}
