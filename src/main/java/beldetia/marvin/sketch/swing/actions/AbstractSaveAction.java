/*
 * Action base that forces itself enabled when it is built with a panel or given one through
 * setSketchPanel, even when that panel is null, overriding the panel-presence rule of
 * AbstractSketchAction. The no-argument constructor leaves it disabled.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

public abstract class AbstractSaveAction extends AbstractSketchAction {

	private static final long serialVersionUID = -1882988475047573553L;

    protected AbstractSaveAction(SketchPanel panel) {
        super(panel);
        init();
    }

    protected AbstractSaveAction() {
        super();
    }
	
    private void init() {
        setEnabled(true);
    }

    @Override
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
    	init();
    }
}
