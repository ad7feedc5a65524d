/*
 * Maps a polymerization name to Polymerization, ignoring case, and wraps the result in an
 * Optional.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.groups.Polymerization;
import com.beldetia.noam.tools.model.builders.converters.PolymerizationConverter;

import java.util.Objects;
import java.util.Optional;

public class CxonPolymerizationConverter implements PolymerizationConverter {

    @Override
    public Optional<Polymerization> convert(String value) {
        Objects.requireNonNull(value, "polymerization value cannot be null");
        // The Optional is never empty here: an unknown name throws IllegalArgumentException from
        // valueOf instead.
        return Optional.of(Polymerization.valueOf(value.toUpperCase()));
    }

}
