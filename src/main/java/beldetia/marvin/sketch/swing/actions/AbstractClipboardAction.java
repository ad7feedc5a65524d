/*
 * Clipboard action base that watches the panel's selectionChanged and sketchMode properties. On
 * either, it enables itself only when a panel exists, its editor has a selection and the current
 * tool allows clipboard use.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

public abstract class AbstractClipboardAction extends AbstractPropertyAction {

	private static final long serialVersionUID = -1831522087413714920L;

    private static final String SKETCH_MODE = "sketchMode";
    
    private static final String[] PROPERTIES = new String[] {"selectionChanged", SKETCH_MODE};
    
    protected AbstractClipboardAction() {
        super(PROPERTIES);
        init();
    }

    protected AbstractClipboardAction(SketchPanel panel) {
        super(panel, PROPERTIES);
        init();
    }
    
    /**
     * Both constructors call this after the superclass is set up; it stores FALSE under
     * DisabledActionVisibleInPopup in the action's value table.
     */
    private void init() {
        putValue("DisabledActionVisibleInPopup", Boolean.FALSE);
    }	

    @Override
	protected void propertyChanged() {
        setEnabled(getPanel()!=null && getPanel().getEditor().hasSelection() && getPanel().getTool().isClipboardEnabled()); 
    } 
    
}
