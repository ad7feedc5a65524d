/*
 * Action base for submenus built on demand. getMenuItems asks the subclass for the current
 * selection, builds the item array on the first call, passes the previous array to updateActions
 * on later calls, and caches what comes back. createLocalInstance wraps a fixed selection in a
 * Delegate, whose items are built once from that selection through the parent's createActions and
 * then reused.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.DynamicMenuProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * 
 * This is a top level modifier template which contains default method implementations
 * for dynamic menu creation.
 *
 */
public abstract class AbstractDynamicAction extends AbstractSketchAction implements DynamicMenuProvider {

    private static final long serialVersionUID = -969529746764847242L;
    
    /**
     * Null until the first getMenuItems call; afterwards it holds whatever createActions or
     * updateActions last returned.
     */
    private Action[] localActions;

    protected AbstractDynamicAction() {
        super();
    }
    
    protected AbstractDynamicAction(SketchPanel panel) {
        super(panel);
    }



    protected abstract Action[] createActions(Object state);
    
    protected abstract Action[] updateActions(Action[] actions, Object state);
    
    protected abstract Object getSelection();

    /**
     * Left empty: the action works only through the menu items it provides.
     */
    @Override
	public void actionPerformed(ActionEvent e) {
    }
    
    @Override
	public Action[] getMenuItems() {
        if (localActions==null) {
            localActions = createActions(getSelection());
        } else {
            localActions = updateActions(localActions, getSelection());
        }
        return localActions;
    }
    
    protected Action createLocalInstance(Object selection) {
        return new Delegate (this, selection);
    }
    
    private static class Delegate extends AbstractAction implements DynamicMenuProvider {
        
        private static final long serialVersionUID = -210957156933194639L;

        private final AbstractDynamicAction parent;
        private final Object selection;
        private Action[] actions;

        Delegate(AbstractDynamicAction parent, Object selection) {
            super();
            this.parent = parent;
            this.selection = selection;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {}

        @Override
        public Action[] getMenuItems() {
            // Built on the first request and never updated, unlike the parent's cache, so later
            // selection changes do not reach this delegate.
            if (this.actions == null) {
                this.actions = parent.createActions(selection);
            }
            return this.actions;
        }        
    }
}
