package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.search.ChemSpiderSearch;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Searches the structure in ChemSpider.
 */
public class ChemSpiderSearchAction extends AbstractExternalSearchAction {

    private static final long serialVersionUID = 1L;

    public ChemSpiderSearchAction() {
        super(new ChemSpiderSearch());
    }

    public ChemSpiderSearchAction(SketchPanel panel) {
        super(new ChemSpiderSearch(), panel);
    }
}
