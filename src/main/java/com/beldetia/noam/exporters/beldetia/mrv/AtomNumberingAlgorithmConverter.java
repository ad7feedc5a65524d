/*
 * Maps an atom numbering setting to an integer code. A HIDDEN visibility or an OFF or missing
 * algorithm gives 0, DEFAULT gives 1 and IUPAC gives 2, and a null argument throws
 * NullPointerException.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.display.AtomNumbering;
import com.beldetia.noam.model.display.AtomNumberingVisibility;

import java.util.Objects;
import java.util.Optional;

class AtomNumberingAlgorithmConverter {

    public int convert(AtomNumbering atomNumbering) {
        Objects.requireNonNull(atomNumbering);

        Optional<AtomNumberingVisibility> visibility = atomNumbering.getVisibility();
        if (visibility.isPresent() && visibility.get().equals(AtomNumberingVisibility.HIDDEN)) {
            return 0;
        } else {
            return atomNumbering.getAlgorithm().map(algorithm -> switch (algorithm) {
                case OFF -> 0;
                case DEFAULT -> 1;
                case IUPAC -> 2;
            }).orElse(0);
        }
    }
}
