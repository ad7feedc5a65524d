package beldetia.marvin.sketch.swing.modules;

import beldetia.struc.MoleculeGraph;

/**
 * The dialog that edits the R-logic of the R-groups (occurrence, rest H, if-then) of a molecule.
 */
public interface RlogicDialog {

    void show();

    void setMol(MoleculeGraph mol);
}
