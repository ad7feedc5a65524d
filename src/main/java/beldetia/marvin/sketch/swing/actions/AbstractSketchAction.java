/*
 * Base for sketch actions. It stores the SketchPanel, sets enabled to whether a panel is present
 * on construction and on setSketchPanel, and offers helpers that reach the editor, canvas,
 * settings and documents through that panel. Selection helpers read the editor's menu object only
 * while the editor has a selection, and they drop certain atoms and S-groups. Static predicates
 * classify atoms by atno, and lookup methods fetch the same kinds of objects from an action
 * Context instead of the editor.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.canvas.guides.GuideSettings;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.SgroupAtom;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class AbstractSketchAction extends AbstractAction implements SketchPanelAware {

	private static final long serialVersionUID = 6256747085908929663L;

	private SketchPanel panel;
	
	protected AbstractSketchAction(SketchPanel panel) {
		super();
		this.panel = panel;
		update();
	}

	protected AbstractSketchAction() {
		this(null);
	}
	
	@Override
	public void setSketchPanel(SketchPanel panel) {
		this.panel = panel;
		update();
	}

	protected final MolBond getSelectedBond() {
		Object selected = getSelectedObject();
		// Null when there is no panel, no selection, or the menu object is not a bond pointer.
		return (selected instanceof BondPO) ? ((BondPO)selected).getBond() : null;
	}
	
	protected final MolAtom getSelectedAtom() {
		return getSelectedAtom(true);
	}

	/**
	 * Passing false returns the raw atom from the menu object, including those that filterAtom
	 * would drop.
	 */
	protected final MolAtom getSelectedAtom(boolean filter) {
		Object selected = getSelectedObject();
		MolAtom result = (selected instanceof AtomPO) ? ((AtomPO)selected).getAtom() : null;
		return filter ? filterAtom(result) : result;
	}

	// drops multicenter atoms and S-group atoms
	private static MolAtom filterAtom(MolAtom result) {
	    // Worked case: an atom with atno 137 or an SgroupAtom gives null, a null atom stays null,
	    // and any other atom is returned unchanged.
	    return (result!=null && (result.getAtno()==137 || isSGroupAtom(result))) ? null : result;
	}
	
	protected final Sgroup getSelectedSGroup() {
	    if (getEditor()==null) {
	        return null;
	    }
	    // The S-group comes from the editor's menu pointer rather than from getSelectedObject, so
	    // it is found even when hasSelection is false.
	    SgroupPO pointer = getEditor().getSgroupPOForMenu();
	    if (pointer==null) {
	        return null;
	    }
		Sgroup group = pointer.getSgroup();
		return filterSgroup(group);
	}

	private static Sgroup filterSgroup(Sgroup group) {
	    // Multicenter and data S-groups are mapped to null, so callers see only other group kinds.
	    return ((group instanceof MulticenterSgroup)||(group instanceof DataSgroup)) ? null : group;
	}
	
	protected final MObject getSelectedMObject() {
		Object selected = getSelectedObject();
		MObject result = (selected instanceof MObjectPO) ? ((MObjectPO)selected).getMObject() : null;
		// A part that is selectable inside another object is replaced by its container from the
		// editor context's document, so the action works on the whole object.
		if (result!=null && result.isInternalSelectable()) {
			result = result.getContainerMObject(getEditor().getContext().getDocument());
		}
		return result;
	}
	
	protected final DataSgroup getSelectedDataSGroup() {
		return getEditor().getSelectedDataSgroup();
	}
	
	private Object getSelectedObject() {
		if (getPanel() == null) {
			return null;
		}
		MolEditor editor = getEditor();
		// Without a selection the menu object is ignored, so the atom, bond and object helpers
		// that go through here return null.
		if (!editor.hasSelection()) {
			return null;
		}
		return editor.getObjectForMenu();
	}
	
	private void update() {
		// Enabled exactly when a panel is set; subclasses may change it afterwards.
		setEnabled(panel!=null);
	}

	protected final SketchPanel getPanel() {
		return panel;
	}
	
	protected final UserSettings getUserSettings() {
		if (getPanel()==null) {
			return null;
		}
		return getPanel().getUserSettings();
	}

	protected final GuideSettings getGuideSettings() {
		if (getCanvas()==null) {
			return null;
		}
		return getCanvas().getGuideSettings();
	}
	
	protected final SketchCanvas getCanvas() {
		if (getPanel()==null) {
			return null;
		}
		return getPanel().getCanvas();
	}
	
	protected final Molecule getSelectionOrMolecule() {
		if (panel==null) {
			return null;
		}
		MDocument document = panel.getEditor().getDocument();
		// When the document has no selection, the panel's whole molecule is returned; otherwise
		// the editor's selection molecule is returned.
		if (!MoleculeRelatedUtilities.hasSelection(document)) {
			document.getMainMoleculeGraph();
			return panel.getMol();
		}
		return panel.getEditor().getMolSelection();		
	}
	
	protected final MolEditor getEditor() {
		return panel!=null ? panel.getEditor() : null;
	}
	
	protected final MSelectionDocument getSelectionDocument() {
		return getEditor().getSelectionDoc();
	}

	protected final MoleculeGraph getSelectionMolecule() {
		return getSelectionDocument().getMainMoleculeGraph();
	}

	protected final MDocument getDocument() {
		return getEditor()!=null ? getEditor().getDocument() : null;
	}

    public static boolean isRGroup(MolAtom atom) {
        return atom!=null && atom.getAtno()==134;
    }


    public static boolean isSGroupAtom(MolAtom atom) {
        return atom instanceof SgroupAtom;
    }


    public static boolean isGroup(MolAtom atom) {
        return isRGroup(atom) || isSGroupAtom(atom);
    }


    public static boolean isLP(MolAtom atom) {
        return atom!=null && atom.getAtno()==130;
    }


    public static boolean isNormalAtom(MolAtom atom) {
        // Example: an atom with atno 130 fails through isLP and one with atno 134 through
        // isRGroup, so neither is normal; null also gives false.
        return atom!=null && !isGroup(atom) && !isLP(atom);
    }
    
    public static boolean isMulticenter(MolAtom atom) {
    	return atom!=null && atom.getAtno()==137;
    }
    
    protected boolean isRgroupAttachmentPoint(MolAtom atom) {
    	return atom!=null && atom.getAtno()==138;
    }
    
    /**
     * Reads the atom from the Context instead of the editor, and applies the same filter as
     * getSelectedAtom when filter is true.
     */
    protected static MolAtom lookupAtom(Context c, boolean filter) {
    	MolAtom atom = c.lookup(MolAtom.class);
        return filter ? filterAtom(atom) : atom; 
    }
    
    protected static MolAtom lookupAtom(Context c) {
    	return lookupAtom(c, true);
    }
    
    protected static MolBond lookupBond(Context c) {
    	return c.lookup(MolBond.class);
    }

    protected static MObject lookupMObject(Context c) {
    	return c.lookup(MObject.class);
    }

    protected static DataSgroup lookupDataSgroup(Context c) {
    	return c.lookup(DataSgroup.class);
    }

    protected static Sgroup lookupSGroup(Context c) {
    	// Applies the same filter as getSelectedSGroup, so multicenter and data S-groups yield
    	// null.
    	return filterSgroup(c.lookup(Sgroup.class));
    }

    protected static MSelectionDocument lookupSelectionDocument(Context c) {
    	return c.lookup(MSelectionDocument.class);
    }
    
    protected final MoleculeGraph lookupgetSelectionMolecule(Context c) {
    	MSelectionDocument document = lookupSelectionDocument(c);
    	// Null when the context holds no selection document.
    	if (document==null) {
    		return null;
    	}
    	return document.getMainMoleculeGraph();
    }
    
    protected final MObject lookupContainedMObject(Context c) {
    	MObject result = lookupMObject(c);
		// Same container replacement as getSelectedMObject; it needs a panel because the document
		// comes from the editor.
		if (result!=null && result.isInternalSelectable()) {
			result = result.getContainerMObject(getEditor().getContext().getDocument());
		}
	    return result;    	
    }

    protected static Action filterAction(Action action) {
        // Disabled and null actions both become null, so callers can treat them alike.
        return action!=null && action.isEnabled() ? action : null;
    }
    
}
