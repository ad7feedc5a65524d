/*
 * Maps each general MDL convention value to its export string.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.groups.MdlConventionGeneral;

class MdlConventionGeneralConverter {
    String convert(MdlConventionGeneral mdlConventionGeneral) {
        // The switch has no default, so adding an enum constant fails to compile until a case is
        // added.
        return switch (mdlConventionGeneral) {
            case MER -> "Mer";
            case MONOMER -> "Monomer";
        };
    }
}
