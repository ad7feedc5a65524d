/*
 * Runs valence checks on atoms after a merge, first switching the parent's options to local
 * aromatic checking with traditional nitrogen allowed when its valence checking is enabled.
 */
package com.beldetia.marvin.editor.molecule.fusion;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.List;

public class MergedAtomsValenceChecker {

    public void check(List<MolAtom> atomsToCheck) {
        for (MolAtom atom : atomsToCheck) {
            check(atom);
        }
    }

    public void check(MolAtom atom) {
        MoleculeGraph atomParent = atom.getParent();
        // Atoms without a parent are skipped; the options are set on the shared parent, so they
        // also apply to its other atoms.
        if (atomParent != null) {
            if (atomParent.isValenceCheckEnabled()) {
                atomParent.setValenceCheckOptions(buildDefaultValanceCheckOption());
            }
            atom.valenceCheck();
        }
    }

    private ValenceCheckOptions buildDefaultValanceCheckOption() {
        ValenceCheckOptions.Builder builder = new ValenceCheckOptions.Builder();
        builder.setLocalAromaticChecking(true);
        builder.setTraditionalNitrogenAllowed(true);
        return builder.build();
    }

}
