package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.AtomNumbering;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.model.display.AtomNumberingVisibility;

import java.util.Objects;
import java.util.Optional;

/**
 * Both settings start empty; setters refuse null, so a setting cannot go back to empty once set.
 */
public class DefaultAtomNumbering implements AtomNumbering {

    private AtomNumberingAlgorithm algorithm;
    private AtomNumberingVisibility visibility;

    /**
     * Algorithm used for atom numbering.
     *
     * @return atom numbering algorithm.
     */
    @Override
    public Optional<AtomNumberingAlgorithm> getAlgorithm() {
        return Optional.ofNullable(algorithm);
    }

    /**
     * @param algorithm used for atom numbering.
     */
    @Override
    public void setAlgorithm(AtomNumberingAlgorithm algorithm) {
        this.algorithm = Objects.requireNonNull(algorithm, "algorithm cannot be null");
    }

    /**
     * Visibility of atom numbering.
     *
     * @return visibility of atom numbering.
     */
    @Override
    public Optional<AtomNumberingVisibility> getVisibility() {
        return Optional.ofNullable(visibility);
    }

    /**
     * @param visibility of atom numbering.
     */
    @Override
    public void setVisibility(AtomNumberingVisibility visibility) {
        this.visibility = Objects.requireNonNull(visibility, "visibility cannot be null");
    }
}
