package beldetia.marvin.sketch.command;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selection: the selected atoms with their bonds, the selected bonds, the selected
 * graphical objects and the selected "No Structure" labels. The edit runs under the panel's lock;
 * with automatic reaction calculation on, the reaction is then fixed up around what is left.
 */
public class DeleteSelectionCommand implements CallableSketchCommand {

    private final Object lock;
    private final boolean automaticReactionCalculation;

    public DeleteSelectionCommand(Object lock, boolean automaticReactionCalculation) {
        this.lock = lock;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public SketchCommandWorker call(EditorContext context) {
        MolEditor editor = context.getEditor();
        MDocument doc = context.getDocument();
        boolean deleted = false;
        synchronized (lock) {
            MoleculeGraph sel = context.getSelection().getMainMoleculeGraph();
            List<MolBond> bonds = new ArrayList<>();
            List<MolAtom> atoms = new ArrayList<>();
            if (sel != null) {
                for (int i = 0; i < sel.getBondCount(); i++) {
                    bonds.add(sel.getBond(i));
                }
                for (int i = 0; i < sel.getAtomCount(); i++) {
                    atoms.add(sel.getAtom(i));
                }
            }
            MObject[] objects = editor.getSelectedMObjects();
            editor.unselect();
            for (MolBond b : bonds) {
                MoleculeGraph parent = b.getParent();
                if (parent != null && parent.contains(b)) {
                    parent.removeBond(b);
                    deleted = true;
                }
            }
            for (MolAtom a : atoms) {
                MoleculeGraph parent = a.getParent();
                if (parent != null && parent.contains(a)) {
                    parent.removeAtom(a);
                    deleted = true;
                }
            }
            for (MObject o : objects) {
                if (doc.contains(o)) {
                    doc.removeObject(o);
                    deleted = true;
                }
            }
            int labels = NoStructure.getAllFromDocument(doc).size();
            NoStructure.removeSelectedFrom(doc);
            deleted |= NoStructure.getAllFromDocument(doc).size() != labels;
            if (deleted) {
                ReactionEditUtils.fixReaction(editor.getMol(), automaticReactionCalculation, editor);
            }
        }
        if (deleted) {
            editor.historize(true);
        }
        final boolean changed = deleted;
        return new SketchCommandWorker() {
            @Override
            public void run(SketchPanel panel) {
                panel.repaint();
            }

            @Override
            public boolean isFireChangeEvent() {
                return changed;
            }
        };
    }
}
