package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.RadicalCenter;

/**
 * Converts supported RadicalCenter values to CDXML allowed values.
 */
class RadicalConverter {

    /**
     * MONOVALENT is the only value that maps to "Doublet", and every divalent and trivalent
     * variant maps to "Singlet". Any other value throws.
     */
    String convert(RadicalCenter radicalCenter) {
        String s;
        switch (radicalCenter) {
            case MONOVALENT:
                s = "Doublet";
                break;
            case TRIVALENT:
            case TRIVALENT_DOUBLET:
            case TRIVALENT_QUARTET:
            case DIVALENT:
            case DIVALENT_SINGLET:
            case DIVALENT_TRIPLET:
                s = "Singlet";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return s;
    }

}
