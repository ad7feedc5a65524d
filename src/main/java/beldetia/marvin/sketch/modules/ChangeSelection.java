package beldetia.marvin.sketch.modules;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

/**
 * Applies an atom or bond tool to the selection: choosing an element changes every selected atom
 * to it, choosing a bond type changes every selected bond to it.
 */
public class ChangeSelection {

    private final MolEditor editor;

    public ChangeSelection(MolEditor editor) {
        this.editor = editor;
    }

    /**
     * @param template the molecule of the tool: one atom or one bond
     * @return true if a selected atom or bond changed
     */
    public boolean changeSelection(Molecule template) {
        MoleculeGraph sel = editor.getSelectionDoc().getMainMoleculeGraph();
        boolean changed = false;
        if (MoleculeDrawingUtil.isAtom(template)) {
            MolAtom t = template.getAtom(0);
            for (int i = 0; i < sel.getAtomCount(); i++) {
                MolAtom a = sel.getAtom(i);
                if (a.getAtno() != t.getAtno()) {
                    a.setAtno(t.getAtno());
                    changed = true;
                }
            }
        } else if (MoleculeDrawingUtil.isBond(template)) {
            int flags = template.getBond(0).getFlags();
            for (int i = 0; i < sel.getBondCount(); i++) {
                MolBond b = sel.getBond(i);
                if (b.getFlags() != flags) {
                    b.setFlags(flags);
                    changed = true;
                }
            }
        }
        if (changed) {
            editor.getMol().valenceCheck();
        }
        return changed;
    }
}
