package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.RadicalCenter;

/**
 * Converts supported RadicalCenter values to CDXML allowed values.
 */
class RadicalConverter {

    /**
     * MONOVALENT and TRIVALENT_DOUBLET map to "Doublet", DIVALENT_TRIPLET maps to "Triplet",
     * and every other divalent and trivalent variant maps to "Singlet". Any other value throws.
     */
    String convert(RadicalCenter radicalCenter) {
        String s;
        switch (radicalCenter) {
            case MONOVALENT:
            case TRIVALENT_DOUBLET:
                s = "Doublet";
                break;
            case DIVALENT_TRIPLET:
                s = "Triplet";
                break;
            case TRIVALENT:
            case TRIVALENT_QUARTET:
            case DIVALENT:
            case DIVALENT_SINGLET:
                s = "Singlet";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return s;
    }

}
