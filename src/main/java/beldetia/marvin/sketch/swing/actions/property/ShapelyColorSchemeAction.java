package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Colors the residues of biomolecules by their kind (shapely colors).
 */
public class ShapelyColorSchemeAction extends AbstractColorSchemeAction {

    private static final long serialVersionUID = 1L;

    public ShapelyColorSchemeAction() {
        super("shapely");
    }

    public ShapelyColorSchemeAction(SketchPanel panel) {
        super(panel, "shapely");
    }
}
