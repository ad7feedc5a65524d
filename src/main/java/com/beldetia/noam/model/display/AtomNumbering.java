package com.beldetia.noam.model.display;

import java.util.Optional;

/**
 * Atom numbering settings
 */
public interface AtomNumbering {

    /**
     * Atom numbering algorithm
     *
     * @return optional atom numbering algorithm
     */
    Optional<AtomNumberingAlgorithm> getAlgorithm();

    /**
     * Modify atom numbering algorithm
     *
     * @param algorithm new atom numbering algorithm
     */
    void setAlgorithm(AtomNumberingAlgorithm algorithm);

    /**
     * Atom numbering visibility
     *
     * @return optional atom numbering visibility
     */
    Optional<AtomNumberingVisibility> getVisibility();

    /**
     * Modify atom numbering visibility
     *
     * @param visibility new atom numbering visibility
     */
    void setVisibility(AtomNumberingVisibility visibility);
}
