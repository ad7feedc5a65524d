/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the atom a
 * label belongs to.
 */
package beldetia.marvin.paint.internal.atom.label;

import beldetia.struc.MolAtom;

/**
 * The atom that is labelled.
 */
public class LabelingSubject {

    private final MolAtom atom;

    public LabelingSubject(MolAtom atom) {
        this.atom = atom;
    }

    public MolAtom get() {
        return atom;
    }

    public boolean hasCharge() {
        return atom.getCharge() != 0;
    }
}
