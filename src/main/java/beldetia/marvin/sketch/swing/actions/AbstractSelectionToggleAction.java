/*
 * Selection action base that also shows a checked state, optionally as a radio item. After the
 * inherited enablement update on type 0 events, the selected flag is set to enabled and
 * isSelected(getSelection()), so a disabled action never appears checked. Local instances are
 * DelegateAction objects that snapshot the enabled, radio and selected state for one fixed
 * selection.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * 
 * This is a top level modifier template which contains default method implementations
 * for various actions using state selection for menu creation.
 *
 */
public abstract class AbstractSelectionToggleAction extends AbstractSelectionAction {

	private static final long serialVersionUID = -4113098803304982194L;

	protected AbstractSelectionToggleAction(boolean radio) {
		super();
		setRadio(radio);
	}
	
	protected AbstractSelectionToggleAction(SketchPanel panel, boolean radio) {
		super(panel);
		setRadio(radio);
	}

    /**
     * The radio flag is stored through AbstractExtendedAction's static helper on this action
     * rather than in a field.
     */
    public void setRadio(boolean radio) {
        AbstractExtendedAction.setRadio(this, radio);
    }
    
    public boolean isRadio() {
        return AbstractExtendedAction.isRadio(this);
    }
    
    protected abstract boolean isSelected(Object selection);
    
	@Override
	public void stateChanged(SketchChangeEvent e) {
		// Must run first, because it sets the enabled state that the selected flag below reads.
		super.stateChanged(e);
		if (0==e.getType()) {
            AbstractExtendedAction.setSelected(this, isEnabled() && isSelected(getSelection()));
		}
	}

	@Override
    protected Action createLocalInstance(Object selection) {
        return new DelegateAction (this, selection);
    }

	@Override
    protected Action createLocalInstanceIfEnabled(Object selection) {
        return isEnabledFor(selection) ? createLocalInstance(selection) : null;
    }	
    
    private static class DelegateAction extends AbstractStateAction {

        private static final long serialVersionUID = -6846439095539409212L;

        private final AbstractSelectionToggleAction delegate;
        
        private final Object selection;

        /**
         * Order matters: enabled is set before the selected flag, which reads isEnabled. The radio
         * flag is copied from the parent only at creation.
         */
        private DelegateAction(AbstractSelectionToggleAction action, final Object selection) {
            super();
            this.delegate = action;
            this.selection= selection; 
            setEnabled(delegate.isEnabledFor(selection));
            setRadio(action.isRadio());
            AbstractExtendedAction.setSelected(this, isEnabled() && delegate.isSelected(selection));
        }

        @Override
        public void actionPerformed(ActionEvent ignored) {
        	delegate.actionPerformed(selection);                
        }
    }
}
