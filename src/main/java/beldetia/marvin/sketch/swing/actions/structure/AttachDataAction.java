/*
 * Opens the Attach Data dialog for the editor's selection, or for a selection document taken from
 * a popup context. For the enabled state and for the dialog, it looks up the data S-group object
 * of the target. If the target is the editor's own selection and no object is found, a new data
 * entry is created. Otherwise, existing data is edited. A popup gets a Delegate bound to its
 * target document, so that document is the one acted on.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.marvin.sketch.swing.AttachDataDialog;
import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractContextAction;
import beldetia.marvin.sketch.swing.modules.attachdatadialog.AttachDataDialogFactoryImpl;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectanglePoint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Opens the Attach Data tool
 */
public class AttachDataAction extends AbstractContextAction implements PopupActionProvider {

    /**
     * This constructor has no panel and never computes the enabled state.
     */
    public AttachDataAction() {
    }

    public AttachDataAction(SketchPanel panel) {
        super(panel);
        stateChanged(); // HACK to set enabled from constructor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(SketchChangeEvent e) {
        // Only events of type 0 update the enabled state; every other event type is ignored.
        if (e.getType() == 0) {
            setEnabled(isEnabledFor(getSelectionDocument()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        actionPerformedImpl(getSelectionDocument());
    }

    private boolean isEnabledFor(MSelectionDocument target) {
        MolEditor editor = getEditor();
        Object selobject = SgroupUtilShadow.getDataSgroupObject(target, editor.getMol());
        // An empty selection is allowed only on the editor's own selection document. For any other
        // document, a null object fails all four instanceof tests below, so the action is
        // disabled.
        if (target == editor.getSelectionDoc() && selobject == null) {   // empty selection
            return true;
        }
        // Only these four object kinds can carry attached data here. Any other non-null object
        // disables the action.
        return (selobject instanceof MBracket) ||
            (selobject instanceof MRectanglePoint) ||
            (selobject instanceof MolAtom) ||
            (selobject instanceof MolBond);

    }

    private void actionPerformedImpl(MSelectionDocument target) {
        EditorContext context = getPanel().getEditor().getContext();

        // This looks up the molecule and selection through the EditorContext, while isEnabledFor
        // reads them from the MolEditor.
        Object selObject = SgroupUtilShadow.getDataSgroupObject(target, context.getContainedMolecule());
        // 12: insert new data, 32: update existing data
        int editorAction =
            target == context.getSelection() && selObject == null ? 12 : 32;

        // Creates a new Attach Data dialog instance.
        DialogFactory<AttachDataDialog> df = new AttachDataDialogFactoryImpl(null, selObject, editorAction);
        // The sketch panel is given to the factory before createDialog is called.
        df.setSketchPanel(getPanel());
        AttachDataDialog dialog = df.createDialog();
        dialog.open();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Action createLocalInstance(Context context) {
        final MSelectionDocument target = context.lookup(MSelectionDocument.class);
        // When the context has no selection document, or the action is not enabled for it, null is
        // returned.
        return target != null && isEnabledFor(target) ? new Delegate(this, target) : null;
    }

    /**
     * Keeps the target that was captured when the popup was built. Running it acts on that
     * document even if the editor's selection has changed since.
     */
    private static class Delegate extends AbstractAction {
        private final AttachDataAction parent;
        private final MSelectionDocument target;
        
        Delegate(AttachDataAction parent, MSelectionDocument target) {
            this.target = target;
            this.parent = parent;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            parent.actionPerformedImpl(target);
        }
    }
}
