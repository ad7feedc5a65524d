package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.Molecule;

import java.awt.Window;

/**
 * The modeless periodic system dialog of the sketcher: choosing an element (or a query atom)
 * sets the sketcher's tool.
 */
public abstract class PeriodicSystemDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    protected PeriodicSystemDialog(Window owner, String title) {
        super(owner, title, false);
    }

    /**
     * Shows which button stands for the tool's molecule (a single atom), if any.
     */
    public abstract void setMolecule(Molecule mol);

    /**
     * Unselects every button.
     */
    public abstract void releaseAll();
}
