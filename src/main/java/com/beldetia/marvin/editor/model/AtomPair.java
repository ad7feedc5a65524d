package com.beldetia.marvin.editor.model;

import beldetia.struc.MolAtom;

/**
 * A simple measure for {@link MolAtom atom} pair couple.
 *
 */
public class AtomPair {

    /**
     * Holds the two atoms exactly as given. Nothing checks them for null, for being the same atom,
     * or for being bonded or in one molecule.
     */
    private final MolAtom firstAtom;
    private final MolAtom secondAtom;

    /**
     * Constructs a new {@link AtomPair} instance with the given arguments.
     *
     * @param firstAtom first atom of pair
     * @param secondAtom second atom of pair
     */
    public AtomPair(MolAtom firstAtom, MolAtom secondAtom) {
        this.firstAtom = firstAtom;
        this.secondAtom = secondAtom;
    }

    /**
     * Returns the first atom of the pairs.
     *
     * @return the first atom.
     */
    public MolAtom getFirstAtom() {
        return firstAtom;
    }

    /**
     * Returns the second atom of the pairs.
     *
     * @return the second atom.
     */
    public MolAtom getSecondAtom() {
        return secondAtom;
    }

}
