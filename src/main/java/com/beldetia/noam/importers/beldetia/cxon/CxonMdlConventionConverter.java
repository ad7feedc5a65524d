/*
 * Maps MDL convention names from CXON text to the general or repeating-unit enums,
 * case-insensitively, reporting unknown names as an empty Optional.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.groups.MdlConventionGeneral;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;

import java.util.Objects;
import java.util.Optional;

public class CxonMdlConventionConverter implements MdlConventionConverter {

    /**
     * Null still throws NullPointerException with a message, because only the
     * IllegalArgumentException from valueOf is turned into Optional.empty().
     */
    @Override
    public Optional<MdlConventionGeneral> convertGeneral(String value) {
        String convention = Objects.requireNonNull(value, "value cannot be null").toUpperCase();

        try {
            return Optional.of(MdlConventionGeneral.valueOf(convention));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * Same steps as convertGeneral against MdlConventionRU; a name found in one enum may come back
     * empty from the other.
     */
    @Override
    public Optional<MdlConventionRU> convertRU(String value) {
        String convention = Objects.requireNonNull(value, "value cannot be null").toUpperCase();

        try {
            return Optional.of(MdlConventionRU.valueOf(convention));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
