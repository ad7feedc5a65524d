package com.beldetia.search.model;

import beldetia.enumeration.supergraph.Supergraph;

/**
 * A wrapper for {@link Supergraph} objects for accessing graph properties.
 * As for now, there is no real difference from a molecule wrapper; however
 * accessing a supergraph with this interface makes the code more readable.
 */
public final class SupergraphWrapper extends MoleculeGraphWrapper {

    /**
     * Constructs a {@code SupergraphWrapper} object wrapping the
     * specified supergraph.
     *
     * @param superGraph the {@link Supergraph} to wrap
     */
    public SupergraphWrapper(Supergraph superGraph) {
        // The Supergraph is stored as the wrapped Molecule; asMolecule casts it back.
        super(superGraph);
    }

    /**
     * Returns the underlying {@link Supergraph}.
     *
     * @return the underlying {@link Supergraph}
     */
    @Override
    public Supergraph asMolecule() {
        // This cast always succeeds because the only constructor stores a Supergraph.
        return (Supergraph)super.asMolecule();
    }

    /**
     * Returns the underlying {@link Supergraph}.
     *
     * @return the underlying {@link Supergraph}
     */
    public Supergraph asSuperGraph() {
        return asMolecule();
    }
}
