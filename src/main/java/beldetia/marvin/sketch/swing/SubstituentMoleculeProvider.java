package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.struc.Molecule;

import javax.swing.JDialog;

/**
 * Connects the child sketcher in which a new substituent is drawn to its parent sketcher. The
 * transferred substituent becomes the structure the parent places next, and the dialog of the
 * child is disposed when the editing ends.
 */
class SubstituentMoleculeProvider implements MoleculeProvider {

    private final SketchPanel parent;
    private final JDialog dialog;

    /**
     * @param parent the sketcher that takes the substituent
     * @param child the sketcher the substituent is drawn in
     * @param dialog the dialog of the child sketcher
     */
    SubstituentMoleculeProvider(SketchPanel parent, SketchPanel child, JDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * A new substituent is drawn from an empty molecule.
     */
    @Override
    public Molecule getMolecule() {
        return new Molecule();
    }

    @Override
    public void setMolecule(Molecule mol) {
        parent.pressButton(SketchModeFactory.create(mol, parent.getEditor(), parent), false);
    }

    @Override
    public void editingFinished() {
        dialog.dispose();
    }
}
