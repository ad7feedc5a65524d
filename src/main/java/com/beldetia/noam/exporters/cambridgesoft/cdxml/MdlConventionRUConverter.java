/*
 * Maps a repeating-unit MDL convention value to its export string. Link nodes are rejected with an
 * exception.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.groups.MdlConventionRU;

class MdlConventionRUConverter {
    String convert(MdlConventionRU mdlConventionRU) {
        // The switch has no default, so a new enum constant must get a case before this compiles.
        return switch (mdlConventionRU) {
            case SRU -> "SRU";
            case GRAFT -> "Graft";
            case MULTIPLE -> "MultipleGroup";
            case CROSSLINK -> "Crosslink";
            case MODIFICATION -> "Modification";
            case LINK_NODE ->
                // link nodes are exported to the CDXML as special nodes
                throw new IllegalArgumentException("Link node is not to be exported as a repeating unit, but as a special node.");
        };
    }
}
