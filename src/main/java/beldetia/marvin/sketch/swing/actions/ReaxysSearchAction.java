package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.search.ReaxysSearch;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Searches the structure in Reaxys.
 */
public class ReaxysSearchAction extends AbstractExternalSearchAction {

    private static final long serialVersionUID = 1L;

    public ReaxysSearchAction() {
        super(new ReaxysSearch());
    }

    public ReaxysSearchAction(SketchPanel panel) {
        super(new ReaxysSearch(), panel);
    }
}
