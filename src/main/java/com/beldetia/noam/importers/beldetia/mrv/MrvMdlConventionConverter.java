package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.groups.MdlConventionGeneral;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;

import java.util.Optional;

/**
 * Mapping of MRV group types to MDL conventions of the NOAM model.
 */
public class MrvMdlConventionConverter implements MdlConventionConverter {

    /**
     * Converts MRV group types to general MDL conventions.
     *
     * @param value MDL convention
     * @return value converted to {@code Optional<MdlConventionGeneral>}
     */
    @Override
    public Optional<MdlConventionGeneral> convertGeneral(String value) {
        // Matching is exact and case-sensitive. A null value throws NullPointerException when the
        // switch runs.
        MdlConventionGeneral convention;
        switch (value) {
            case "MonomerSgroup":
                convention = MdlConventionGeneral.MONOMER;
                break;
            case "MerSgroup":
                convention = MdlConventionGeneral.MER;
                break;
            // Unknown types give an empty Optional rather than an error, so callers decide how to
            // handle them.
            default:
                convention = null;
        }
        return Optional.ofNullable(convention);
    }

    /**
     * NOP, no RU equivalent.
     *
     * @param value MDL convention
     * @return empty {@code Optional<MdlConventionRU>}
     */
    @Override
    public Optional<MdlConventionRU> convertRU(String value) {
        // Every input gives an empty result, null included.
        return Optional.empty();
    }

}
