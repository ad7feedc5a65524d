package beldetia.marvin.sketch.swing.actions.structure.parameters;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * What a clean of the sketch does: the dimension, the clean options of the panel for that
 * dimension, and whether only the selected part is cleaned while there is a selection.
 */
public class CleanCommandParameters {

    private final int dim;
    private final String options;
    private final boolean selectionOnly;

    public CleanCommandParameters(int dim, String options, boolean selectionOnly) {
        this.dim = dim;
        this.options = options;
        this.selectionOnly = selectionOnly;
    }

    /**
     * @param panel the panel whose clean options are used
     * @param dim 2 or 3
     * @param selectionOnly whether a selection restricts the clean to the selected atoms
     */
    public static CleanCommandParameters createCleanParameters(SketchPanel panel, int dim, boolean selectionOnly) {
        return new CleanCommandParameters(dim, dim == 3 ? panel.getClean3dOpts() : panel.getClean2dOpts(),
                selectionOnly);
    }

    public int getDim() {
        return dim;
    }

    public String getOptions() {
        return options;
    }

    public boolean isSelectionOnly() {
        return selectionOnly;
    }
}
