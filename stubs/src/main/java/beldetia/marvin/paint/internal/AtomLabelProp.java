/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): an extra atom
 * label, such as atom indices.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;

/**
 * A property shown as an extra label next to atoms.
 */
public abstract class AtomLabelProp {

    /**
     * Appends the label of the atom.
     *
     * @param sb the label text so far
     * @param a the atom
     * @param index the index of the atom in its molecule
     */
    public abstract void appendLabel(StringBuilder sb, MolAtom a, int index);

    /**
     * @return true if the atom gets this label
     */
    public abstract boolean isVisible(MolAtom a);
}
