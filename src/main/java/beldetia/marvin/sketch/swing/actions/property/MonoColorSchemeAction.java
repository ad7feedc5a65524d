package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Colors the atoms in one color.
 */
public class MonoColorSchemeAction extends AbstractColorSchemeAction {

    private static final long serialVersionUID = 1L;

    public MonoColorSchemeAction() {
        super("mono");
    }

    public MonoColorSchemeAction(SketchPanel panel) {
        super(panel, "mono");
    }
}
