/*
 * Action base that recomputes its state from named panel properties. A PropertyHandler registered
 * on the panel forwards each event to propertyChange, which calls the subclass's propertyChanged
 * when the name is one of the stored names or is null. Constructors without a panel register
 * nothing; setSketchPanel registers on the new panel and then calls propertyChanged once so the
 * state matches it at once.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;

public abstract class AbstractPropertyAction extends AbstractSketchAction {

	private static final long serialVersionUID = -6456333091347133791L;

	private final String[] propertyNames;
	
	protected AbstractPropertyAction(String propertyName) {
		this (new String[] {propertyName});
	}

	protected AbstractPropertyAction(String[] propertyNames) {
		super();
		// Cloned so that later changes to the caller's array do not alter which properties are
		// watched.
		this.propertyNames = propertyNames.clone();
	}

	protected AbstractPropertyAction(SketchPanel panel, String propertyName) {
		this (panel, new String[] {propertyName});
	}

	protected AbstractPropertyAction(SketchPanel panel, String[] propertyNames) {
		super(panel);
		this.propertyNames = propertyNames.clone();
		init();
	}
	
	private void init() {
		// A null panel is skipped, so an action built without one can wait for setSketchPanel.
		if (getPanel() != null) {
			getPanel().addPropertyChangeListener(new PropertyHandler(this, getPanel()));
		}
	}
	
	protected abstract void propertyChanged();
	
	@Override
    public void setSketchPanel(SketchPanel panel) {
	    super.setSketchPanel(panel);
	    init();
        propertyChanged();
    }    

	public final void propertyChange(PropertyChangeEvent evt) {
		// A null property name also triggers an update, following the JavaBeans convention that it
		// signals several or unknown changed properties.
		if (evt.getPropertyName()==null || isObservedProperty(evt.getPropertyName())) {
			propertyChanged();
		}
	}

	private boolean isObservedProperty(String propertyName) {
		for (int i=0; i<propertyNames.length; i++) {
			if (propertyName.equals(propertyNames[i])) {
				return true;
			}
		}
		return false;
	}
	
	private static class PropertyHandler extends WeakPropertyChangeListener {
	    
		private static final long serialVersionUID = -9186100722314289208L;

		PropertyHandler(AbstractPropertyAction target, SketchPanel source) {
		    super (target, source);
		}

        @Override
		protected void propertyChanged(Object target, Object source, PropertyChangeEvent evt) {
		    ((AbstractPropertyAction)target).propertyChange(evt);   
		}
	}

}
