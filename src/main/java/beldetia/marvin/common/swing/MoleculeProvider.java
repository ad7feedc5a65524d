package beldetia.marvin.common.swing;

import beldetia.struc.Molecule;

/**
 * The source of a molecule edited in a sketcher, which takes the edited molecule back.
 */
public interface MoleculeProvider {

    Molecule getMolecule();

    /**
     * Takes the edited molecule back.
     */
    void setMolecule(Molecule mol);

    /**
     * Tells that the editing session has ended.
     */
    void editingFinished();
}
