/*
 * Maps atom numbering settings to an integer mode. Hidden visibility gives 0 whatever the
 * algorithm; otherwise OFF gives 0, DEFAULT 1 and IUPAC 2, and an absent algorithm gives 0.
 */
package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.AtomNumbering;
import com.beldetia.noam.model.display.AtomNumberingVisibility;

import java.util.Objects;
import java.util.Optional;

/**
 * A {@link NoamAtomNumberingConverter} converts an {@link AtomNumbering} to an atom numbering mode value.
 *
 */
class NoamAtomNumberingConverter implements Converter<AtomNumbering, Integer> {
    @Override
    public Integer convert(AtomNumbering atomNumbering) {
        // A null argument fails here with NullPointerException rather than later.
        Objects.requireNonNull(atomNumbering);

        Optional<AtomNumberingVisibility> visibility = atomNumbering.getVisibility();
        // Absent visibility counts as not hidden, so the algorithm decides the mode.
        if (visibility.isPresent() && visibility.get()
                                                .equals(AtomNumberingVisibility.HIDDEN)) {
            return 0;
        }

        return atomNumbering.getAlgorithm()
                            .map(algorithm -> {
                                switch (algorithm) {
                                    case OFF:
                                        return 0;
                                    case DEFAULT:
                                        return 1;
                                    case IUPAC:
                                        return 2;
                                    default:
                                        throw new IncompatibleClassChangeError();
                                }
                            })
                            .orElse(0);
    }
}
