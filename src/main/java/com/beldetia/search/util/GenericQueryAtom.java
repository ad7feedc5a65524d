package com.beldetia.search.util;

/**
 * A generic query atom (such as A, Q, X, M or a periodic group) identified by its symbol, which
 * stands for a set of atom types.
 */
public abstract class GenericQueryAtom {
    private final String symbol;

    protected GenericQueryAtom(String symbol) {
        this.symbol = symbol;
    }

    /**
     * @return the symbol of the generic atom, used as its lookup key
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Tells whether this generic atom stands for the given atom type.
     *
     * @param t the atomic number
     * @return true if an atom of this type matches the generic atom
     */
    public abstract boolean isRepresentedAtomType(int t);
}
