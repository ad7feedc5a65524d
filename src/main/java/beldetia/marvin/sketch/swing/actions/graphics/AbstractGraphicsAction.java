package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.tool.MObjectSM;

/**
 * This base class is intended as a superclass for any kind of graphical object
 * (eg. line, brackets, etc.) drawing actions.
 * 
 * @see AbstractEditorAction
 * @see AbstractSketchModeAction
 * 
 */
public abstract class AbstractGraphicsAction extends AbstractSketchModeAction {

    private static final long serialVersionUID = -2814852711132550964L;

    protected AbstractGraphicsAction() {
    }

    protected AbstractGraphicsAction(final SketchPanel panel) {
        super(panel);
    }

    /**
     * The cast assumes every subclass's sketch mode is an MObjectSM; a different mode type fails
     * here with ClassCastException.
     */
    protected MObjectSM getObjectSM() {
        return (MObjectSM) getSketchMode();
    }

    @Override
    protected boolean isModeSelected() {
        // Exact class equality, not instanceof, so a subclass mode never counts as selected. The
        // null check guards the getClass call on the tool.
        return getPanel().getTool() != null && isModeInitialized() &&
               getSketchMode().getClass() == getPanel().getTool().getClass();
    }
}
