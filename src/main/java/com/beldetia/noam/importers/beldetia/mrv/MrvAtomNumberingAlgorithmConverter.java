/*
 * Maps the numbering codes "1" to DEFAULT and "2" to IUPAC by exact match, so " 1" or "3" throw
 * IllegalArgumentException and null throws NullPointerException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.tools.model.builders.converters.AtomNumberingAlgorithmConverter;

import java.util.Objects;

class MrvAtomNumberingAlgorithmConverter implements AtomNumberingAlgorithmConverter{

    @Override
    public AtomNumberingAlgorithm convert(String atomNumberingAlgorithm) {
        return switch (Objects.requireNonNull(atomNumberingAlgorithm)) {
            case "1" -> AtomNumberingAlgorithm.DEFAULT;
            case "2" -> AtomNumberingAlgorithm.IUPAC;
            default -> throw new IllegalArgumentException("Unknown atom numbering algorithm: " + atomNumberingAlgorithm);
        };
    }
}
