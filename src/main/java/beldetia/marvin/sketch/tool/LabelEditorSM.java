/*
 * Runs in-place label editing for atoms. Clicking an atom saves any open editor, then places a new
 * LabelEditorWidget on the canvas for that atom and docks the shared label toolbar, set to the
 * atom's stored alignment. activate and the constructor choose the target atom from the pointed
 * object or a single-atom selection. stateChanged reopens the editor at that atom when this mode
 * is the panel's current tool. release closes the widget, checks valences, records history and
 * hides the toolbar, while reset only drops the widget.
 */
package beldetia.marvin.sketch.tool;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.modules.labeleditor.LabelEditorContext;
import beldetia.marvin.sketch.modules.labeleditor.LabelEditorToolBar;
import beldetia.marvin.sketch.modules.labeleditor.LabelEditorWidget;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchChangeListener;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;

import java.awt.event.MouseEvent;

public class LabelEditorSM extends SketchMode implements SketchChangeListener {
	
    private final SketchPanel panel;

	private final LabelEditorToolBar toolbar;
	
	/**
	 * Target atom for the editor that stateChanged opens; it is cleared when another tool is
	 * current.
	 */
	private MolAtom atom;

	/**
	 * The widget now on the canvas, or null when no editor is open.
	 */
	private LabelEditorWidget currentEditor;
	
	public LabelEditorSM(MolEditor editor, ToolOwner owner, SketchPanel panel) {
		super(editor, owner);
        this.panel = panel;
		// The toolbar is found by the same name that initAtAtom docks and release hides.
		toolbar = (LabelEditorToolBar)panel.getGUIModule().getToolBar("LabelEditorToolBar");
		// Registration makes stateChanged run on panel changes, which can reopen the editor.
		panel.addSketchChangeListener(this);
		
        if (editor.getAtomPO() != null) {
            atom = editor.getAtomPO().getAtom();
        }
	}
	
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[] {Collectors.atomCollector()};
    }
    
    public void activate(ToolOwner owner, EditorContext context) {
    	super.activate(owner, context);
    	PointedObject pointedObject = getPointedObject(editor.getPainter().getTransformations());
        if (editor.getAtomPO() != null) {
            atom = editor.getAtomPO().getAtom();
        }
    	// If there is a selection
    	if (!context.getSelection().isEmpty()) {
    		// just point to another atom
			if (pointedObject != null
    				&& atom != pointedObject.getContainedObject() 
    				&& pointedObject.getContainedObject() instanceof MolAtom) 
     		{
    			atom = (MolAtom) pointedObject.getContainedObject();
    		} 
			// or atom is null and selection is a single atom
			else if (atom == null && MoleculeDrawingUtil.isAtom(context.getSelection().getMainMoleculeGraph())) 
    		{
    			atom = context.getSelection().getMainMoleculeGraph().getAtom(0);
    		}
    	}
    }

	public boolean containedObjectEquals(EditorTool o) {
        // Always false, so this tool never counts as equal to another one.
        return false;
    }

    /**
     * Saves the open label editor and opens a new one at the pointed atom.
     */
    public int buttonDown(boolean dblClick, int mod, MouseEvent ev) {
        AtomPO apo = editor.getAtomPO();
        
        // The open editor is saved first; if save returns false it is not released, yet initAtAtom
        // below still replaces its widget when an atom is pointed.
        tryRelease();
        
        if (apo != null) {
    		initAtAtom(apo.getAtom());
        }

        return 0;
    }

	private synchronized void initAtAtom(MolAtom atom) {
		// A null atom, or one that belongs to no document, leaves the current editor as it is.
		if (atom == null || MDocumentUtil.getDocumentOfAtom(atom) == null) {
			return;
		}
		
		LabelEditorContext context = new LabelEditorContext(atom, panel, toolbar);
		
		LabelEditorWidget editorWidget = new LabelEditorWidget(context);
		
		// Removing the old widget before adding the new one keeps a single editor on the canvas.
		if (currentEditor != null) {
			panel.getCanvas().remove(currentEditor);
		}
		
		panel.getCanvas().add(editorWidget);
		currentEditor = editorWidget;

        toolbar.setUseLargeIcons(panel.getGUIModule().getUseLargeIcons());
		
		Object align = atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString());
		
		// The stored alignment's string form is handed to LabelPosition.valueOf; if the atom has
		// no such property, the toolbar alignment is reset.
		if (align != null) {
			toolbar.setAtomLabelAlignment(LabelPosition.valueOf(align.toString()));
		} else {
			toolbar.resetAtomLabelAlignment();
		}
		
		panel.dockPositionable("LabelEditorToolBar");
		
		panel.getCanvas().invalidate();
	}
	
	public void release() {
		if (currentEditor != null) {
			panel.getCanvas().remove(currentEditor);
		}
		// The whole molecule is valence checked, then the edit is recorded as one history step.
		panel.getEditor().getMol().valenceCheck();
		panel.getEditor().historize(true);
		currentEditor = null;
        panel.hidePositionable("LabelEditorToolBar");
        panel.getCanvas().requestFocus();
	}
	
	public void tryRelease() {
		// Does nothing with no editor open, and keeps the editor open when save fails.
		if (currentEditor != null && currentEditor.save()) {
			release();
		}
	}
	
	/**
	 * Discards the widget without saving, valence checking, history or hiding the toolbar.
	 */
	public void reset() {
		if (currentEditor != null) {
			panel.getCanvas().remove(currentEditor);
		}
		currentEditor = null;
		panel.repaint();
	}


    public int buttonUp(int mod, boolean doHist, MouseEvent ev) {
        return 0;
    }


    public boolean pointerMove(int mod, MouseEvent ev) {
        return false;
    }


    public boolean pointerDrag(int mod, MouseEvent ev) {
        return false;
    }

    public boolean canPointToAtom() {
        return true;
    }
    
    /**
     * Returns true if a label editor is open.
     */
    public boolean isFloatingObjectPainted() {
    	return currentEditor != null;
    }
    
	public void stateChanged(SketchChangeEvent e) {
		// Uses the same monitor as the synchronized initAtAtom, so reopening here and a
		// click-driven open cannot overlap.
		synchronized (this) {
			if (e.getType() == 5) {
				EditorTool sm = panel.getTool();
				// Reopens only while this mode is the panel's active tool; otherwise it forgets
				// the atom, so activate picks a new one.
				if (sm == this) {
					initAtAtom(atom);
				} else {
					atom = null;
				}
			}
		}
	}


    public boolean isClipboardEnabled() {
        return false;
    }

	MolAtom getAtom() {
		return atom;
	}
}
