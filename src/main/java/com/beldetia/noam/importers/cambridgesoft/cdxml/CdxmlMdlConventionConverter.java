/*
 * Maps CDXML convention names to the two model convention enums, ignoring case, and returns each
 * result as an Optional. convertGeneral knows Mer and Monomer; convertRU knows five repeating-unit
 * names. An unrecognised name gives an empty Optional, while a null value throws
 * NullPointerException with the message in the code.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.groups.MdlConventionGeneral;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;

import java.util.Objects;
import java.util.Optional;

public class CdxmlMdlConventionConverter implements MdlConventionConverter {

    @Override
    public Optional<MdlConventionGeneral> convertGeneral(String value) {
        // Upper-casing lets "mer" and "Mer" both match.
        String convention = Objects.requireNonNull(value, "value cannot be null").toUpperCase();

        MdlConventionGeneral general;
        switch (convention) {
            case "MER":
                general = MdlConventionGeneral.MER;
                break;
            case "MONOMER":
                general = MdlConventionGeneral.MONOMER;
                break;
            // A repeating-unit name such as SRU gives an empty result here, so callers must use
            // the matching method.
            default:
                general = null;
        }

        return Optional.ofNullable(general);
    }

    @Override
    public Optional<MdlConventionRU> convertRU(String value) {
        String convention = Objects.requireNonNull(value, "value cannot be null").toUpperCase();

        MdlConventionRU ru;
        switch (convention) {
            case "SRU":
                ru = MdlConventionRU.SRU;
                break;
            case "GRAFT":
                ru = MdlConventionRU.GRAFT;
                break;
            // This is the only name that differs from its constant: MULTIPLEGROUP maps to
            // MULTIPLE.
            case "MULTIPLEGROUP":
                ru = MdlConventionRU.MULTIPLE;
                break;
            case "CROSSLINK":
                ru = MdlConventionRU.CROSSLINK;
                break;
            case "MODIFICATION":
                ru = MdlConventionRU.MODIFICATION;
                break;
            default:
                ru = null;
        }

        return Optional.ofNullable(ru);
    }

}
