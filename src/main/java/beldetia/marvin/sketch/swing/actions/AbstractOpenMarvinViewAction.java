/*
 * Action base that calls setMarvinViewVisible on its panel with a flag fixed at construction.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

public abstract class AbstractOpenMarvinViewAction extends AbstractSketchAction {

	private static final long serialVersionUID = 5416323175621198678L;

	private final boolean visible;

	protected AbstractOpenMarvinViewAction(SketchPanel panel, boolean show) {
		super(panel);
		this.visible = show;
	}
	
	protected AbstractOpenMarvinViewAction(boolean show) {
		super();
		this.visible = show;
	}

	

	/**
	 * Computed on each call rather than stored, so setEnabled has no effect here: enabled only
	 * when a panel is set and it has no parent molecule panel.
	 */
	@Override
	public boolean isEnabled() {
	    return getPanel()!=null && getPanel().getParentMolPanel()==null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    getPanel().setMarvinViewVisible(visible);
	}
	
}
