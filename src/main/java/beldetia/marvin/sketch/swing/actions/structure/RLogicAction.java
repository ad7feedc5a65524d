/*
 * Runs the panel's R-logic command. The action is enabled only when the editor allows a molecule
 * made from a single R-logic atom. That check is repeated whenever a panel is attached. From a
 * popup, the action is offered only when the looked-up selection document is empty and the
 * editor's selection document is a simple molecule.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action for R-logic
 */
public class RLogicAction extends AbstractSketchAction implements PopupActionProvider {

    /**
     * This constructor does not call init, so the enabled state is left at its default until
     * setSketchPanel runs.
     */
    public RLogicAction() {
    }

    public RLogicAction(SketchPanel panel) {
        super(panel);
        init();
    }

    private void init() {
        // 134: R-logic atom type
        MolAtom a = new MolAtom(134);
        setEnabled(getEditor().isAllowed(MoleculeDrawingUtil.createMolFromAtom(a)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
        // init runs after super.setSketchPanel, so the permission check uses the newly attached
        // editor.
        init();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().doRlogic();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Action createLocalInstance(Context context) {
        MSelectionDocument document = lookupSelectionDocument(context);
        // The popup gets this shared action itself, not a copy bound to the context.
        if (document.isEmpty() && getEditor().getSelectionDoc().isSimpleMolecule()) {
            return this;
        }
        return null;
    }
}
