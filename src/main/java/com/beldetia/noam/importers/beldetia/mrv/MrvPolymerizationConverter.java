package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.groups.Polymerization;
import com.beldetia.noam.tools.model.builders.converters.PolymerizationConverter;

import java.util.Objects;
import java.util.Optional;

/**
 * Converter accepts a value from a group type attribute in an MRV file
 * and returns the equivalent {@code Polymerization} if possible.
 */
public class MrvPolymerizationConverter implements PolymerizationConverter {

    /**
     *
     * @param value type attribute of the sgroup element
     * @return type converted to polymerization codes of {@code Polymerization}
     */
    @Override
    public Optional<Polymerization> convert(String value) {
        // Only a null input throws. Unknown types are not treated as errors.
        Objects.requireNonNull(value, "polymerization value cannot be null");
        Polymerization polymerization;
        // Matching is exact and case-sensitive. Plain "CopolymerSgroup" maps to no polymerization
        // even though it is a copolymer group type.
        switch (value) {
            case "AlternatingCopolymerSgroup":
                polymerization = Polymerization.ALTERNATING;
                break;
            case "BlockCopolymerSgroup":
                polymerization = Polymerization.BLOCK;
                break;
            case "RandomCopolymerSgroup":
                polymerization = Polymerization.RANDOM;
                break;
            // A type that is not a copolymer variant gives an empty Optional.
            default:
                polymerization = null;
        }
        return Optional.ofNullable(polymerization);
    }

}
