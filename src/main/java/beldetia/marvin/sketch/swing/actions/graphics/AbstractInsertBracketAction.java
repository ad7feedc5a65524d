/*
 * Decides whether a bracket-drawing action should show as the active mode. Beyond the base check
 * that the panel's current tool has the same class as this action's sketch mode, the objects held
 * by both tools must be brackets of the same type.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.MObjectSM;
import beldetia.struc.graphics.MBracket;

/**
 * This base class is intended as a superclass for all the bracket drawing
 * actions.
 * 
 * @see AbstractInsertAction
 * @see AbstractGraphicsAction
 * 
 * 
 */
public abstract class AbstractInsertBracketAction extends AbstractGraphicsAction {

    private static final long serialVersionUID = -642113881788668893L;

    protected AbstractInsertBracketAction() {
    }

    protected AbstractInsertBracketAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected boolean isModeSelected() {
        final boolean modeSelected = super.isModeSelected();
        // A false base result returns at once, so the cast of the panel's tool below runs only
        // when it has already matched this action's sketch-mode class.
        if (modeSelected == false) {
            return false;
        }
        final MObjectSM sm = getObjectSM();
        final MObjectSM currentSM = (MObjectSM) getPanel().getTool();
        // A tool of the matching class can still hold a non-bracket object, and returning false
        // here keeps the cast of the tool's object below from failing.
        if (currentSM.getMObject() instanceof MBracket == false) {
            return false;
        }
        final MBracket sketchBracket = (MBracket) sm.getMObject();
        final MBracket toolBracket = (MBracket) currentSM.getMObject();
        return sketchBracket.getType() == toolBracket.getType();
    }
}
