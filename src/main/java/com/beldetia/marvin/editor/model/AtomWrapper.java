/*
 * Wraps a single atom to classify it by its atomic number and query string, and gives a static
 * test of whether two atoms are linked through a chain of bonds.
 */
package com.beldetia.marvin.editor.model;

import beldetia.struc.MolAtom;
import beldetia.struc.SelectionMolecule;

public class AtomWrapper {

    private final MolAtom atom;

    public AtomWrapper(final MolAtom atom) {
        this.atom = atom;
    }

    MolAtom getAtom() {
        return atom;
    }

    public boolean isExistingAtom() {
        // True only for atomic numbers 200 through 215, both ends included.
        return atom.getAtno() >= 200 && atom.getAtno() <= 215;
    }

    public boolean isFictionalOrSpecialAttributeAtom() {
        return atom.getAtno() == 0 || (atom.getAtno() == 131 && atom.getQueryString() != null);
    }

    /**
     * True when secondAtom is reached by walking bonds from firstAtom; passing the same atom twice
     * gives true, because findFragment adds its start atom before following any bond.
     */
    public static boolean inSameFragment(MolAtom firstAtom, MolAtom secondAtom) {
        SelectionMolecule fragment = new SelectionMolecule();
        findFragment(fragment, firstAtom);
        return fragment.contains(secondAtom);
    }

    private static void findFragment(SelectionMolecule fragment, MolAtom atom) {
        if (fragment == null) {
            return;
        }
        fragment.add(atom);
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i) != null && atom.getBond(i).getOtherAtom(atom) != null && fragment.indexOf(atom.getBond(i).getOtherAtom(atom)) == -1)
                findFragment(fragment, atom.getBond(i).getOtherAtom(atom));
        }
    }


}
