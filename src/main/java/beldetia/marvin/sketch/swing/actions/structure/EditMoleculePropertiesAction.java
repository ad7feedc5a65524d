/*
 * Opens the molecule property editor, either for the whole molecule or for one fully selected
 * fragment. With no selection, or with every atom selected, the target is the whole molecule.
 * Otherwise it is the first fragment whose atoms are all selected. When no fragment qualifies,
 * there is no target and the action is disabled.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.actions.AbstractContextAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.event.ActionEvent;

public class EditMoleculePropertiesAction extends AbstractContextAction {
    private static final long serialVersionUID = -7742660096595527513L;

    
    /**
     * An atom counts as selected if its own flag is set or the selection document's main graph
     * contains it. A graph with no atoms passes.
     */
    private boolean isAllAtomSelected(MoleculeGraph mol) {
        for(MolAtom atom : mol.getAtomArray()) {
            if(!atom.isSelected() && !getEditor().getSelectionDoc().getMainMoleculeGraph().contains(atom)) {
                return false;
            }
        }
        return true;
    }
    
    // Whole molecule without selection, otherwise the fully selected fragment or null.
    private MoleculeGraph getMoleculeForPropertyEditor() {
        if(getEditor().getSelectionDoc().getMainMoleculeGraph() == null || getEditor().getSelectionDoc().getMainMoleculeGraph().isEmpty()) {
            return getEditor().getMol();
        }
        // The whole molecule is checked first, so when every atom is selected it is returned.
        if(isAllAtomSelected(getEditor().getMol())) {
            return getEditor().getMol();
        }
        // Fragments are tried in getSubGraphs order, and the first one that is fully selected
        // wins.
        for(MoleculeGraph mol : getEditor().getMol().getSubGraphs()) {
            if(isAllAtomSelected(mol)) {
                return mol;
            }
        }
        return null;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The target is found again at click time, so it matches the selection at that moment
        // rather than the last state change.
        getPanel().showMoleculePropertyEditorDialog((Molecule)getMoleculeForPropertyEditor());
    }

    @Override
    public void stateChanged(SketchChangeEvent e) {
        // Example: there are two fragments and only half of one is selected. The whole molecule
        // fails, each fragment fails, null is returned, and the action is disabled.
        this.setEnabled(getMoleculeForPropertyEditor() != null);
    }
}
