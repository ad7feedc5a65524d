package beldetia.marvin.sketch.tool;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.Molecule;

/**
 * Chooses the tool that places a structure: the atom tool for a single atom that is not a query,
 * the bond tool for a single bond, the template tool for anything else.
 */
public final class SketchModeFactory {

    private SketchModeFactory() {
    }

    /**
     * @param m the structure
     * @param editor the editor
     * @param owner the panel of the tool
     * @return the tool placing the structure
     */
    public static SketchMode create(Molecule m, MolEditor editor, ToolOwner owner) {
        if (MoleculeDrawingUtil.isAtom(m) && !MoleculeDrawingUtil.isSgroup(m) && !m.getAtom(0).isQuery()) {
            return new AtomSM(editor, owner, m.getAtom(0));
        }
        if (MoleculeDrawingUtil.isBond(m) && !MoleculeDrawingUtil.isSgroup(m)) {
            return new BondSM(editor, owner, m.getBond(0));
        }
        return new MoleculeSM(editor, owner, m, null);
    }
}
