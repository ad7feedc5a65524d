package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

/**
 * Switches the sketcher to placing atoms of one element ("atom.C", "atom.N", ...). The configured
 * sub-actions follow the order of {@link #getValues()}.
 */
public class AtomAction extends AbstractSketchModeAction implements EnumeratedAction<String> {

    private static final long serialVersionUID = 1L;

    private static final String[] SYMBOLS = {"H", "C", "N", "O", "F", "P", "S", "Cl", "Br", "I"};

    private String symbol = "C";

    @Override
    public String[] getValues() {
        return SYMBOLS.clone();
    }

    @Override
    public void setValue(String value) {
        this.symbol = value;
    }

    @Override
    protected EditorTool createSketchMode() {
        return new AtomSM(getEditor(), getPanel(), new MolAtom(PeriodicSystem.findAtomicNumber(symbol)));
    }
}
