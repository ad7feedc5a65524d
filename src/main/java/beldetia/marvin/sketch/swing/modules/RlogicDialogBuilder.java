package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.rlogic.DefaultRlogicDialog;
import beldetia.struc.MoleculeGraph;

/**
 * Makes the R-logic dialog of a sketch panel.
 */
public final class RlogicDialogBuilder {

    private RlogicDialogBuilder() {
    }

    public static RlogicDialog buildRlogicDialog(SketchPanel panel, MoleculeGraph mol) {
        return new DefaultRlogicDialog(panel, mol);
    }
}
