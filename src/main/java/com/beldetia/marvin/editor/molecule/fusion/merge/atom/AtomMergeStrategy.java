/*
 * One way to merge an atom pair; it returns the resulting atom or null.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom;

import beldetia.struc.MolAtom;

public interface AtomMergeStrategy {

    MolAtom merge();
}
