/*
 * Checks one bond against a given atom: a bond joining an atom to itself fails, and so does a bond
 * that names the atom while the atom's own bond list lacks it.
 */
package com.beldetia.marvin.editor.model;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

public class BondWrapper {
    private final MolBond molBond;

    public BondWrapper(MolBond molBond) {
        this.molBond = molBond;
    }

    /**
     * A self-cyclic bond fails for any atom; a bond that does not touch the atom passes without
     * the atom's bond list being read.
     */
    public boolean isBondInvalid(MolAtom atom) {
        if (isBondSelfCyclic()) {
            return true;
        } else if (isBondContainAtom(atom)) {
            return isBondAndAtomInconsistent(atom);
        }
        return false;
    }

    public boolean isBondAndAtomInconsistent(MolAtom atom) {
        for (int bondIndex = 0; bondIndex < atom.getBondCount(); bondIndex++) {
            if (atom.getBond(bondIndex) == molBond) {
                return false;
            }
        }
        return true;
    }

    public boolean isBondContainAtom(MolAtom atom) {
        return molBond.getAtom1() == atom || molBond.getAtom2() == atom;
    }

    public boolean isBondSelfCyclic() {
        return molBond.getAtom1() == molBond.getAtom2();
    }

}
