/*
 * Action base whose enabled state and behaviour depend on a selection supplied by the subclass. On
 * sketch change events of type 0 it sets enabled to isEnabledFor(getSelection()), and a panel
 * property handler also reacts to selectionChanged. When triggered, it passes the selection
 * current at that moment to the abstract actionPerformed(Object), while createLocalInstance builds
 * a separate action bound to one fixed selection.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * 
 * This is a top level modifier template which contains default method implementations
 * for various actions using selection for menu creation.
 *
 */
public abstract class AbstractSelectionAction extends AbstractContextAction {

	private static final long serialVersionUID = -2473877275319095188L;

	protected AbstractSelectionAction() {
		super();
	}
	
    /**
     * super(panel) already registers the sketch change listener; the property listener is added
     * after it, on the same panel.
     */
    protected AbstractSelectionAction(SketchPanel panel) {
        super(panel);
        initListener();
    }

	private void initListener() {
		getPanel().addPropertyChangeListener(new PropertyHandler(this, getPanel()));		
	}
    
    @Override
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
        initListener();
    }

	protected abstract Object getSelection();
	
	protected abstract void actionPerformed (Object selection);

	protected abstract boolean isEnabledFor(Object selection);

	@Override
	public void stateChanged(SketchChangeEvent e) {
		if (e.getType()==0) {
			setEnabled(isEnabledFor(getSelection()));
		}
	}
	
    /**
     * The selection is read at click time, not when the enabled state was last updated.
     */
    @Override
	public final void actionPerformed(ActionEvent e) {
		actionPerformed(getSelection());
	}
	
	protected Action createLocalInstance(Object selection) {
        return new Delegate (this, selection);
    }

	/**
	 * Returns null when the subclass rejects the selection, so callers must handle null.
	 */
	protected Action createLocalInstanceIfEnabled(Object selection) {
        return isEnabledFor(selection) ? createLocalInstance(selection) : null;
    }
	

	private static class Delegate extends AbstractAction {
        
        private static final long serialVersionUID = 5827458673128712051L;

        private final Object selection;
        
        private final AbstractSelectionAction delegate;

        /**
         * The enabled state is computed once here and is not refreshed if the selection changes
         * later.
         */
        private Delegate(AbstractSelectionAction action, final Object selection) {
            super();
            this.selection = selection;
            this.delegate = action;
            setEnabled(delegate.isEnabledFor(selection));
        }
        
        @Override
        public void actionPerformed(ActionEvent ignored) {
            delegate.actionPerformed(selection);                
        }
    }
	
	
	private static class PropertyHandler extends WeakPropertyChangeListener {
	    
		private static final long serialVersionUID = 3272694590424333709L;

		PropertyHandler(AbstractSelectionAction target, SketchPanel source) {
		    super (target, source);
		}

        @Override
		protected void propertyChanged(Object target, Object source, PropertyChangeEvent evt) {
		    // Other property names are ignored. stateChanged() wraps the panel in a new
		    // SketchChangeEvent, so enablement is recomputed only if that event reports type 0.
		    if ("selectionChanged".equals(evt.getPropertyName())) {
		        ((AbstractSelectionAction)target).stateChanged();
		    }
		}
	}

}
