/*
 * Action base that listens for sketch changes on its panel. The panel constructor registers it,
 * and setSketchPanel registers it on the new panel and then fires a state change at once so the
 * subclass can refresh.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;

public abstract class AbstractContextAction extends AbstractSketchAction implements SketchChangeListener {

	private static final long serialVersionUID = 1645403277163763309L;

	protected AbstractContextAction(SketchPanel panel) {
		super(panel);
		init();
	}

	/**
	 * No listener is registered here; one is added only when setSketchPanel is called later.
	 */
	protected AbstractContextAction() {
		super();
	}
	
	protected final void stateChanged() {
		stateChanged(new SketchChangeEvent(getPanel()));
	}

	private void init() {
		getPanel().addSketchChangeListener(this);
	}
	
	@Override
	public void setSketchPanel(SketchPanel panel) {
	    super.setSketchPanel(panel);
	    init();
	    stateChanged(new SketchChangeEvent(panel));
	}
}
