package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.search.ChemicalizeSearch;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Searches the structure in Chemicalize.
 */
public class ChemicalizeSearchAction extends AbstractExternalSearchAction {

    private static final long serialVersionUID = 1L;

    public ChemicalizeSearchAction() {
        super(new ChemicalizeSearch());
    }

    public ChemicalizeSearchAction(SketchPanel panel) {
        super(new ChemicalizeSearch(), panel);
    }
}
