/*
 * Maps a CDXML radical name, in any letter case, to the model's radical center. Singlet and
 * Triplet give the two divalent kinds, and Doublet gives MONOVALENT. A null name throws
 * NullPointerException, and any other name throws IllegalArgumentException.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.tools.model.builders.converters.RadicalCenterConverter;

import java.util.Objects;

class CdxmlRadicalCenterConverter implements RadicalCenterConverter {
    
    @Override
    public RadicalCenter convert(String radicalCenter) {
        RadicalCenter center;
        switch (Objects.requireNonNull(radicalCenter).toUpperCase()) {
            case "SINGLET":
                center = RadicalCenter.DIVALENT_SINGLET;
                break;
            case "TRIPLET":
                center = RadicalCenter.DIVALENT_TRIPLET;
                break;
            case "DOUBLET":
                center = RadicalCenter.MONOVALENT;
                break;
            default:
                throw new IllegalArgumentException("Unknown radical center type: " + radicalCenter);
        }
        return center;
    }

}
