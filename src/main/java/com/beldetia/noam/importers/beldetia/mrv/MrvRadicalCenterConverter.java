/*
 * Converts an MRV radical setting, without regard to case, to a RadicalCenter constant, failing on
 * any value it does not list.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.tools.model.builders.converters.RadicalCenterConverter;

import java.util.Objects;

class MrvRadicalCenterConverter implements RadicalCenterConverter {

    @Override
    public RadicalCenter convert(String radicalCenter) {
        String value = Objects.requireNonNull(radicalCenter).toUpperCase();

        RadicalCenter center;
        // A trailing digit picks the specific variant: 'divalent' alone gives DIVALENT,
        // 'divalent1' gives DIVALENT_SINGLET and 'divalent3' gives DIVALENT_TRIPLET. Trivalent
        // works the same way with 2 and 4.
        switch (value) {
            case "MONOVALENT":
                center = RadicalCenter.MONOVALENT;
                break;
            case "DIVALENT":
                center = RadicalCenter.DIVALENT;
                break;
            case "DIVALENT1":
                center = RadicalCenter.DIVALENT_SINGLET;
                break;
            case "DIVALENT3":
                center = RadicalCenter.DIVALENT_TRIPLET;
                break;
            case "TRIVALENT":
                center = RadicalCenter.TRIVALENT;
                break;
            case "TRIVALENT2":
                center = RadicalCenter.TRIVALENT_DOUBLET;
                break;
            case "TRIVALENT4":
                center = RadicalCenter.TRIVALENT_QUARTET;
                break;
            // There is no fallback, so an unknown value such as 'divalent2' throws
            // IllegalArgumentException quoting the original text.
            default:
                throw new IllegalArgumentException("Unsupported radicalCenter: " + radicalCenter);
        }

        return center;
    }

}
