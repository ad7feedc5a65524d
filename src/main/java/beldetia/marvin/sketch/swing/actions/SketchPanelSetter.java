package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.module.Configurer;

/**
 * Configurer that hands the given <code>SketchPanel</code> to every <code>SketchPanelAware</code> object it configures.
 */
public class SketchPanelSetter implements Configurer {
	private final SketchPanel panel;

	public SketchPanelSetter(SketchPanel panel) {
		this.panel = panel;
	}

	@Override
	public void configure(Object o) {
		// Objects that are not SketchPanelAware are left untouched.
		if (o instanceof SketchPanelAware) {
			((SketchPanelAware)o).setSketchPanel(panel);
		}
	}
}
