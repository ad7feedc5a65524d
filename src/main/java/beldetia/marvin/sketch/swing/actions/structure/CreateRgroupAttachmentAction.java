/*
 * Puts the editor into an atom-placing tool that draws R-group attachment point atoms. All tool
 * instances share one prototype atom. Wrapped in a one-atom molecule, the same atom lets the
 * editor decide whether the action is enabled. The action counts as the active mode only while the
 * panel's tool is an AtomSM whose atom matches the prototype, including its attachment order.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.uif.util.Utils;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Action for interactively creating Rgroup attachment points
 */
public class CreateRgroupAttachmentAction extends AbstractSketchModeAction {

    // 138: Rgroup attachment point atom type
    private final MolAtom atom = new MolAtom(138);
    private final Molecule mol;

    public CreateRgroupAttachmentAction() {
        atom.setRgroupAttachmentPointOrder(-1); // set unused order
        // The prototype atom is wrapped in a molecule only so that isAllowed can pass it to the
        // editor.
        mol = new Molecule();
        mol.add(atom);
    }

    @Override
    protected EditorTool createSketchMode() {
        // Each call creates a new tool, but every tool gets the same atom instance.
        return new AtomSM(getEditor(), getPanel(), atom);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void update() {
        super.update();
        // Runs after super.update so that the permission check decides the final enabled state.
        setEnabled(isAllowed());
    }

    private boolean isAllowed() {
        return getEditor().isAllowed(mol);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isModeSelected() {
        EditorTool editorMode = getPanel().getTool();
        if (!(editorMode instanceof AtomSM)) {
            return false;
        }
        MolAtom smAtom = ((AtomSM) editorMode).getAtom();
        // Both checks must pass: the atoms are equal by Utils.equals, and both attachment orders
        // match, which is -1 for the prototype.
        return Utils.equals(smAtom, atom) && (atom.getRgroupAttachmentPointOrder() == smAtom.getRgroupAttachmentPointOrder());
    }

}
