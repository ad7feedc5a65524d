package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * An abstract base class for all actions that represent different modes of the sketch.
 */
public abstract class AbstractSketchModeAction extends AbstractSketchAction implements SketchChangeListener {
	private static final long serialVersionUID = 1L;

	private boolean initialized;

	private EditorTool mode;

	protected AbstractSketchModeAction() {
		initToggle();
	}

	protected AbstractSketchModeAction(SketchPanel panel) {
		super(panel);
		initToggle();
	}

	private void initToggle() {
		AbstractExtendedAction.setRadio(this, true);
	}

	/**
	 * Registers as a sketch change listener once, on first use, because the panel may only be set
	 * after construction. The flag is set in finally, so a failing update is never retried.
	 */
	private void init() {
		if (!initialized && getPanel() != null) {
			try {
				getPanel().addSketchChangeListener(this);
				update();
			} finally {
				initialized = true;
			}
		}
	}

	/**
	 * Requires a panel; it detaches the listener and clears the cached mode so a later init()
	 * re-registers and recreates it.
	 */
	public void unregister() {
		getPanel().removeSketchChangeListener(this);
		setSketchPanel(null);
		this.mode = null;
		this.initialized = false;
	}

	@Override
	public boolean isEnabled() {
		init();
		return super.isEnabled();
	}

	protected abstract EditorTool createSketchMode();

	/**
	 * This method stores the result of <code>createSketchMode()</code> method for later use. Calling it twice will return the very same
	 * instance.
	 * 
	 * @return the cached instance of the mode this action represents
	 */
	protected final EditorTool getSketchMode() {
		if (!isModeInitialized()) {
			this.mode = createSketchMode();
		}
		return this.mode;
	}

	protected boolean isModeInitialized() {
		return this.mode != null;
	}

	/**
	 * @return <code>true</code> if the mode this action corresponds to is currently active.
	 */
	protected boolean isModeSelected() {
		return getPanel().getTool() != null && getSketchMode().containedObjectEquals(getPanel().getTool());
	}

	@Override
	public void stateChanged(SketchChangeEvent e) {
		// type 5: the sketch mode has changed
		if (e.getType() == 5) {
			update();
		}
	}

	protected void update() {
		AbstractExtendedAction.setSelected(this, isModeSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Makes sure the listener is attached before switching the panel to this mode.
		init();
		getPanel().setSketchMode(getSketchMode(), false, false, false, true);
	}
}
