package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Colors the atoms by element (CPK colors).
 */
public class CPKColorSchemeAction extends AbstractColorSchemeAction {

    private static final long serialVersionUID = 1L;

    public CPKColorSchemeAction() {
        super("cpk");
    }

    public CPKColorSchemeAction(SketchPanel panel) {
        super(panel, "cpk");
    }
}
