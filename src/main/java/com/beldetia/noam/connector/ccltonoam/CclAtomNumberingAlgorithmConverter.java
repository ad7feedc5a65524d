/*
 * Maps CCL numeric atom numbering identifiers onto the Noam enum: 0 to OFF, 1 to DEFAULT and 2 to
 * IUPAC. Any other value throws IllegalArgumentException naming it.
 */
package com.beldetia.noam.connector.ccltonoam;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;

/**
 * Converts CCL atom numbering algorithm identifiers.
 *
 */
class CclAtomNumberingAlgorithmConverter implements Converter<Integer, AtomNumberingAlgorithm> {

    @Override
    public AtomNumberingAlgorithm convert(Integer source) {
        AtomNumberingAlgorithm algorithm;
        // Switching on the boxed Integer unboxes it, so a null source throws NullPointerException
        // before any case is tried.
        switch (source) {
            case 0:
                algorithm = AtomNumberingAlgorithm.OFF;
                break;
            case 1:
                algorithm = AtomNumberingAlgorithm.DEFAULT;
                break;
            case 2:
                algorithm = AtomNumberingAlgorithm.IUPAC;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown atom numbering algorithm: " + source);
        }

        return algorithm;
    }
}
