package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.search.GoogleSearch;
import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Searches the structure with Google.
 */
public class GoogleSearchAction extends AbstractExternalSearchAction {

    private static final long serialVersionUID = 1L;

    public GoogleSearchAction() {
        super(new GoogleSearch());
    }

    public GoogleSearchAction(SketchPanel panel) {
        super(new GoogleSearch(), panel);
    }
}
