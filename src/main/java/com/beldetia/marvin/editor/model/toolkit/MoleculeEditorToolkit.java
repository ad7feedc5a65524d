package com.beldetia.marvin.editor.model.toolkit;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Molecule toolkit with selected
 * {@link MoleculeGraph molecule}
 * utilities for editor features.
 *
 */
public class MoleculeEditorToolkit {

    /**
     * Creates atom toolkits only for atoms of this molecule.
     */
    private final MoleculeGraph molecule;

    public MoleculeEditorToolkit(MoleculeGraph molecule) {
        this.molecule = molecule;
    }

    /**
     * Return an instance of the {@link AtomEditorToolkit}.
     *
     * @param atom the target atom
     * @return instance of the {@link AtomEditorToolkit}
     * @throws IllegalArgumentException when the atom doesn't belong to the molecule
     */
    public AtomEditorToolkit getAtomEditorToolkit(MolAtom atom) {
        // Membership is checked in the graph union, so atoms in R-group definitions or other
        // member graphs are accepted too.
        MoleculeGraph union = molecule.getGraphUnion();
        if (union.indexOf(atom) < 0)
            throw new IllegalArgumentException("The given atom's parent is not valid. " +
                    "The atom should be in the molecule of this toolkit.");
        return new AtomEditorToolkit(atom);
    }

}
